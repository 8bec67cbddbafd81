/*
 * Plays a course's videos in a BDCloudVideoView and gates study time behind sign-in, random-check
 * and sign-out verification. onCreate reads the course from the intent, and initViews builds the
 * playlist with the main video first, picks the resume item and offset, and, when a token is
 * present, starts sign-in verification. AppConfig.rule.autoVerifyStyle decides between a
 * picture-code dialog, a face-check dialog or a live capture, and each path ends in startVerify,
 * checkVerifyCode or an upload. handleResponse sends the network results through uiHandler to
 * dispatchMessage, which resumes, retries or ends study. Playback starts through PlaybackHandler,
 * playbackUiHandler polls progress every 200 ms, and onCompletion moves on to the next playlist
 * item.
 */
package com.zenvozo.wylx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;
import unnamed.ScreenUtils;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.baidu.cloud.videoplayer.widget.BDCloudVideoView;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.VideoDto;
import com.zenvozo.wylx.dialog.FaceCheckDilaog;
import com.zenvozo.wylx.dialog.LearnLeastTimeDialog;
import com.zenvozo.wylx.dialog.MyAlertOneButtonDilaog;
import com.zenvozo.wylx.dialog.RandomPictureCheckDilaog;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.EventBusHolder;
import unnamed.FaceService;
import unnamed.FinishEvent;
import unnamed.ImageLoadTask;
import unnamed.ImageUtil;
import unnamed.NetworkTask;
import unnamed.CourseRefreshEvent;
import unnamed.SignInTask;
import unnamed.SignInTask.SignInRequest;
import unnamed.SignInTask.SignInResult;
import unnamed.VerifyCodeTask;
import unnamed.VideoListAdapter;

/**
 * Serves as the touch listener for the video area and both control bars, as the player's prepared,
 * completion, error and info listener, and as the choice listener of the minimum-study-time dialog
 * shown at check-out.
 */
public class VideoCourseActivity extends BaseCourseActivity implements View.OnTouchListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, LearnLeastTimeDialog.ChoiceListener {

    /**
     * Position of the playing item in videoList, where 0 is the main video that initViews inserts;
     * initViews sets it to the resume item and onCompletion advances it by one.
     */
    private int currentVideoIndex;

    /**
     * Verification attempts left for the current round. It is reset from
     * AppConfig.rule.verifyTimes at load, at check-out, on the random-check alarm and on the alarm
     * message, and each attempt lowers it; at 0 a failure leads to a suspend or end record instead
     * of a retry.
     */
    private int remainingVerifyTimes;

    /**
     * Title reused by retryVerify's dialog, set from verifyType in the image-load path and in
     * message 4 of playbackUiHandler.
     */
    private String verifyLabel;
    /**
     * Last base64 image sent for verification; once attempts run out, the suspend and end uploads
     * resend it.
     */
    private String verifyImageData;
    /**
     * While true, message 2 leaves both seek bars at their current progress instead of resetting
     * them to 0.
     */
    private boolean progressLocked = false; //进度条锁

    /**
     * Start offset in milliseconds for the resume video, taken from courseware.videoTime in
     * seconds, so "90" becomes 90000. The prepared listener consumes it once and then zeroes it.
     */
    private int seekPosition;

    private String currentVideoId;
    private ArrayList<VideoDto> videoList;
    private ListView videoListView;
    /**
     * Kind of verification in progress: 1 sign-in, 2 sign-out, 3 random check, 4 forced sign-out.
     * It picks the dialog title, the upload type and what a cancel does.
     */
    private int verifyType = 1;
    /**
     * handleResponse posts each finished NetworkTask here with its requestCode as what, so the
     * result reaches dispatchMessage.
     */
    private MessageHandler<VideoCourseActivity> uiHandler;
    private TitleBar titleBar;
    private View smallScreenControls;
    private View fullScreenControls;
    /**
     * Toggled by onTouch to show or hide the landscape controls on each tap of the video area.
     */
    private boolean fullControlsHidden;
    /**
     * The same toggle for the portrait controls.
     */
    private boolean smallControlsHidden;
    private TextView courseNameView;
    private ImageView playStateIconSmall;
    private ImageView playStateIconBig;
    private TextView playStateText;
    private SeekBar progressSeekBarSmall;
    private SeekBar progressSeekBarBig;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Spinner shown while a picture code is fetched or checked; dispatchMessage dismisses it and
     * sets it to null before it acts on the result.
     */
    private ProgressDialog verifyProgressDialog;
    private VideoListAdapter videoListAdapter;
    /**
     * Built on the main looper in onCreate; its message 0 loads videoUrl into the player and
     * starts it.
     */
    private PlaybackHandler playbackHandler;
    private View controlContainer;
    private View timerContainer;
    private TextView tipText;

    /**
     * Passed to BDCloudVideoView.setAK in initViews before the player view is constructed.
     */
    private final String appAccessKey = "YOUR_BAIDU_VOD_ACCESS_KEY";
    private final String appSecretKey = "YOUR_BAIDU_VOD_SECRET_KEY";

    private BDCloudVideoView videoView;
    private RelativeLayout videoViewHolder;
    /**
     * URL that the next start loads. It begins as the course netUrl, and the resume item from
     * initViews or the next playlist entry from onCompletion replaces it.
     */
    private String videoUrl = null;

    /**
     * IDLE until a path is set and started, PREPARING after that, and PREPARED in onPrepared. It
     * goes back to IDLE on error and on message 2 at the end of the playlist. Start and resume use
     * it to choose between a fresh load and videoView.start().
     */
    private PlayerState playerState = PlayerState.PLAYER_IDLE;

    /**
     * PlaybackHandler waits on this monitor while the player is not idle; onCompletion and onError
     * notify it.
     */
    private final Object playerLock = new Object();

    /**
     * Screen-bright lock created in onCreate, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Read from the boolean intent extra "isHW", which defaults to false.
     */
    private boolean isHwCourse = false;

    /**
     * Coarse player lifecycle that this activity tracks itself, because the start paths need to
     * know whether a video is loaded.
     */
    enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_course);

        // The lock is created here but not acquired; onResume acquires it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "VideoViewPlayingActivity");

        isHwCourse = getIntent().getBooleanExtra("isHW", false);
        // The "course" extra is required, because its netUrl is read on the next line and a
        // missing extra throws there.
        courseware = (CoursewareDto) getIntent().getSerializableExtra("course");
        videoUrl = courseware.netUrl;
        currentVideoId = courseware.currentVideo;
        // Only the course's extra videos are copied here; initViews puts the main video in front
        // of them at index 0.
        videoList = new ArrayList<VideoDto>();
        if (courseware.videos != null && courseware.videos.size() > 0) {
            videoList.addAll(courseware.videos);
        }
        // initViews relies on videoList and courseware being filled first, because it builds the
        // playlist and resume state from them.
        initViews();
        verifyType = 1;
        // Created on the main looper, so the handler's message 0 runs on the UI thread.
        playbackHandler = new PlaybackHandler(getMainLooper());
        // Registers for FinishEvent, delivered to onEventMainThread; onDestroy unregisters.
        EventBusHolder.getInstance().register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            titleBar.setVisibility(View.GONE);
            controlContainer.setVisibility(View.GONE);
            timerContainer.setVisibility(View.GONE);
            smallScreenControls.setVisibility(View.GONE);
            fullScreenControls.setVisibility(View.VISIBLE);
            videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            // Re-attaches the shared seek listener to the bar that is visible in this orientation.
            progressSeekBarBig.setOnSeekBarChangeListener(seekBarListener);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            controlContainer.setVisibility(View.VISIBLE);
            smallScreenControls.setVisibility(View.VISIBLE);
            fullScreenControls.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(AppConfig.token)) {
                timerContainer.setVisibility(View.VISIBLE);
            }

            videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().height = ScreenUtils.getScreenWidth(this) * 3 / 5;
            // Portrait counterpart of the landscape re-attach of the seek listener.
            progressSeekBarSmall.setOnSeekBarChangeListener(seekBarListener);
        }


    }

    /**
     * Builds the playlist, binds every view, creates and wires the player, and then starts sign-in
     * verification when the user is logged in. Attempts, the course-paused flag and the
     * study-window tip are also set here.
     */
    private void initViews() {
        courseNameView = (TextView) findViewById(R.id.tv_name);
        courseNameView.setText(courseware.name);
        // The main video is built from flat courseware fields, so the list always has it at index
        // 0 followed by courseware.videos.
        VideoDto mainVideo=new VideoDto();
        mainVideo.id = courseware.mainVideo;
        mainVideo.name=courseware.videoName;
        mainVideo.url=courseware.netUrl;
        videoList.add(0,mainVideo);
        // Marks the item whose id equals currentVideo and takes its URL, index and saved offset.
        // When there is no match, or currentVideo is empty, videoUrl stays netUrl, index stays 0
        // and no item is marked as playing.
        if (!TextUtils.isEmpty(courseware.currentVideo)) {
            for (int index=0;index<videoList.size();index++) {
                if (courseware.currentVideo.equals(videoList.get(index).id)) {
                    videoList.get(index).isPlaying = true;
                    videoId = courseware.currentVideo;
                    videoUrl=videoList.get(index).url;
                    currentVideoIndex=index;
                    // isDigitsOnly keeps parseInt from throwing on non-numeric text; "120" gives
                    // an offset of 120000 ms.
                    if(!TextUtils.isEmpty(courseware.videoTime)&&TextUtils.isDigitsOnly(courseware.videoTime)){
                        seekPosition =Integer.parseInt(courseware.videoTime)*1000;
                    }
                }else{
                    videoList.get(index).isPlaying = false;
                }
            }
        }

        videoListAdapter = new VideoListAdapter(this, videoList);
        videoListView = (ListView) findViewById(R.id.item_list);
        videoListView.setAdapter(videoListAdapter);

        uiHandler = new MessageHandler<VideoCourseActivity>(this);
        smallScreenControls = findViewById(R.id.video_control_small_screen);
        fullScreenControls = findViewById(R.id.video_control_full_screen);
        progressSeekBarSmall = (SeekBar) findViewById(R.id.detail_video_progress);
        progressSeekBarBig = (SeekBar) findViewById(R.id.detail_video_progress_big);

        currentTimeView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);

        titleBar = (TitleBar) findViewById(R.id.video_course_titlebar);
        titleBar.configure(courseware.name, TitleBar.Mode.MODE_BACK, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        playStateIconSmall = (ImageView) findViewById(R.id.ic_play_state);
        playStateText = (TextView) findViewById(R.id.tx_play_state);
        playStateIconBig = (ImageView) findViewById(R.id.ic_play_state_big);
        controlContainer = findViewById(R.id.control_container);
        timerContainer = findViewById(R.id.timer_container);
        hourView = (TextView) findViewById(R.id.timer_hours);
        minuteView = (TextView) findViewById(R.id.timer_minutes);
        secondView = (TextView) findViewById(R.id.timer_seconds);

        // Both seek bars are enabled only for a course whose state is "已完成" (completed); any other
        // non-empty state disables them, and an empty state leaves the layout default.
        if (courseware != null && !TextUtils.isEmpty(courseware.state)) {
            if ("已完成".equals(courseware.state)) {
                progressSeekBarSmall.setEnabled(true);
                progressSeekBarBig.setEnabled(true);
            } else {
                progressSeekBarSmall.setEnabled(false);
                progressSeekBarBig.setEnabled(false);
            }
        }
        BDCloudVideoView.setAK(appAccessKey);
        videoViewHolder = (RelativeLayout) findViewById(R.id.videoviewholder);
        videoView = new BDCloudVideoView(this);
        videoView.setLogEnabled(false);
        // Same 3/5-of-width height as portrait mode in onConfigurationChanged.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(this) * 3 / 5);
        videoViewHolder.addView(videoView, params);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        // 设置视频准备完毕事件
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoView.seekTo(seekPosition);
                // The saved offset is for the video the course was left on; the next ones start
                // at their beginning.
                seekPosition = 0;
                playbackUiHandler.sendEmptyMessage(1);
            }
        });
        // Shows the buffered percent as secondary progress on the bar of the current orientation,
        // with max 100 to match the progress percent.
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    progressSeekBarSmall.setMax(100);
                    progressSeekBarSmall.setSecondaryProgress(percent);
                } else {
                    progressSeekBarBig.setMax(100);
                    progressSeekBarBig.setSecondaryProgress(percent);
                }
            }
        });
        videoView.setBackgroundColor(Color.BLACK);
        progressSeekBarSmall.setOnSeekBarChangeListener(seekBarListener);
        progressSeekBarBig.setOnSeekBarChangeListener(seekBarListener);
        // A missing or non-numeric verifyTimes is ignored, which leaves the field at its previous
        // value, 0 on first load.
        try {
            remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
        } catch (Exception ex) {
        }

        // Verification and timing run only for a logged-in user; the learning-stage id is taken
        // from the intent before sign-in starts.
        if (!TextUtils.isEmpty(AppConfig.token)) {
            learnStageId = getIntent().getStringExtra("learnstageId");
            startSignInVerify();
            // Both values are parsed as longs, and a non-empty, non-numeric value throws
            // NumberFormatException. When the course has a non-zero period and the gained time
            // already reaches it, for example period 3600 and gainPeriod 3600, the course starts
            // paused, and a successful sign-in then only refreshes the start time instead of
            // starting the countdown.
            long timePoint = TextUtils.isEmpty(courseware.period) ? 0 : Long.parseLong(courseware.period);
            long gainTime = TextUtils.isEmpty(courseware.gainPeriod) ? 0 : Long.parseLong(courseware.gainPeriod);
            Log.e("info", timePoint + "/" + gainTime);
            if (timePoint != 0 && gainTime >= timePoint) {
                isPaused = true;
            }
        } else {
            // Without a token there is no sign-in, so the study timer is hidden.
            timerContainer.setVisibility(View.GONE);
        }

        // onTouch consumes every touch on these three views but toggles controls only for taps on
        // the video holder.
        videoViewHolder.setOnTouchListener(this);
        smallScreenControls.setOnTouchListener(this);
        fullScreenControls.setOnTouchListener(this);

        tipText = (TextView) findViewById(R.id.tv_tip);
        // The tip states the allowed study window and appears only when both limits are set.
        if (AppConfig.rule != null && !TextUtils.isEmpty(AppConfig.rule.studystartlimit) && !TextUtils.isEmpty(AppConfig.rule.studyendlimit)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("学习时间为" + AppConfig.rule.studystartlimit + "-" + AppConfig.rule.studyendlimit + "，其它时间学习为无效学时，请在" + AppConfig.rule.studyendlimit + "点前签退！");
        }
    }

    /**
     * Sign-in verification, type 1. Styles "2" and "3" fetch a picture code, and its result comes
     * back as MSG_IMAGE_LOAD. Styles "1" and "4" open the face-check dialog, and result 2 from it
     * cancels and leaves. Every other style asks first and then runs a live capture whose picture
     * goes to startVerify(1). Cancelling sign-in always finishes the activity.
     */
    private void startSignInVerify() {
        if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {// 照片验证
            verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1") || AppConfig.rule.autoVerifyStyle.equals("4")) {// 人脸识别
            showFaceCheckDialog(1, new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    if(result==2){Toast.makeText(VideoCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();finishWithResult();
                    }

                }
            });
        } else {
            showAlertDialog("学习签到",
                    "需要进行人脸验证，开始验证？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_confirm) {
                                startLive(new ResultCallBack() {
                                    @Override
                                    public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                        if (livePicture != null && livePicture.length > 0) {
                                            String imageBase64 = Base64Util.encode(livePicture);
                                            // The attempt is counted before the upload, for every
                                            // style that reaches this branch.
                                            remainingVerifyTimes--;
                                            startVerify(1, imageBase64);
                                        }
                                    }
                                });
                            } else if (id == R.id.btn_cancel) {
                                Toast.makeText(VideoCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                                finishWithResult();
                            }
                        }
                    });

        }

    }

    /**
     * Starts another attempt of the same kind after a failure, using the current verifyType and
     * verifyLabel rather than fixed values. The branches are the same as in startSignInVerify, and
     * cancelling the confirm dialog finishes the activity.
     */
    private void retryVerify() {

        if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {// 照片验证
            verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1") || AppConfig.rule.autoVerifyStyle.equals("4")) {
            showFaceCheckDialog(verifyType, new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    if(result==2){Toast.makeText(VideoCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();finishWithResult();
                    }
                }
            });
        } else {
            showAlertDialog(verifyLabel,
                    "需要进行人脸验证，开始验证？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_confirm) {
                                startLive(new ResultCallBack() {
                                    @Override
                                    public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                        if (livePicture != null && livePicture.length > 0) {
                                            String imageBase64 = Base64Util.encode(livePicture);
                                            // Style 6's failed upload spends the attempt in dispatchMessage.
                                            if (!"6".equals(AppConfig.rule.autoVerifyStyle))
                                                remainingVerifyTimes--;
                                            startVerify(verifyType, imageBase64);
                                        }
                                    }
                                });
                            } else if (id == R.id.btn_cancel) {
                                Toast.makeText(VideoCourseActivity.this, verifyLabel + "取消,自动停止学习", Toast.LENGTH_LONG).show();
                                finishWithResult();
                            }
                        }
                    });

        }

    }

    /**
     * Handles the player and check-out buttons. Full screen and back from full screen only change
     * the requested orientation, and onConfigurationChanged then swaps the layout.
     */
    public void onBtnClick(View button) {
        int id = button.getId();
        if (id == R.id.btn_play || id == R.id.ic_play_state_big) {
            togglePlayback();
        } else if (id == R.id.btn_fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (id == R.id.detail_control_big_btn) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (id == R.id.btn_check_out) {
            // Check-out pauses playback and the course timer and stops the random-check alarm
            // before any dialog appears, so no check can fire during sign-out.
            pausePlayback(true);
            stopAlarm();
            alarmActive = false;
            try {
                remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            verifyType = 2;
            // When single-check is on, time remains, and the session is still within
            // singleinterval minutes, the minimum-time dialog asks first. For example,
            // singleinterval 30 allows up to 1800 s, so 1200 elapsed seconds show the dialog.
            // onChoice then continues the flow.
            if (TextUtils.equals("1", AppConfig.rule.singlecheck) && remainTime > 0 && elapsedSeconds <= AppConfig.rule.singleinterval * 60) {
               LearnLeastTimeDialog dialog=new LearnLeastTimeDialog(this);
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager().beginTransaction(),"least time");
            } else {
                startSignOutVerify();
            }

        }
    }

    /**
     * Answer from the minimum-time dialog. Choice 1 goes on to sign-out verification. Choice 0
     * backs out according to verifyType, and for check-out (type 2) it resumes playback with the
     * timer and re-arms the alarm.
     */
    @Override
    public void onChoice(int which) {
        switch (which){
            case 0:
                if (verifyType ==1){
                    VideoCourseActivity.this.onBackPressed();
                }else if(verifyType ==3){
                    finishWithResult();
                }else if(verifyType ==2){
                    resumePlayback(true);
                    prepareAlarm();
                }
                break;
            case 1:
                startSignOutVerify();
                break;

        }
    }

    /**
     * Sign-out verification, type 2, with the same style branches as sign-in. Cancelling here does
     * not finish the activity: a non-zero face-dialog result or the cancel button resumes playback
     * with the timer and re-arms the random-check alarm.
     */
    private void startSignOutVerify() {
        if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {// 照片验证
            verifyProgressDialog = ProgressDialog.show(VideoCourseActivity.this, null, "正在获取验证码...", false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1") || AppConfig.rule.autoVerifyStyle.equals("4")) {// 人脸识别
            showFaceCheckDialogWithTitle(2, "学习签退", new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    if(result!=0){resumePlayback(true);prepareAlarm();}
                }
            });
        } else {
            showAlertDialog("学习签退",
                    "需要进行人脸验证，开始验证？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_confirm) {
                                startLive(new ResultCallBack() {
                                    @Override
                                    public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                        if (livePicture != null && livePicture.length > 0) {
                                            String imageBase64 = Base64Util.encode(livePicture);
                                            // Style 6's failed upload spends the attempt in dispatchMessage.
                                            if (!"6".equals(AppConfig.rule.autoVerifyStyle))
                                                remainingVerifyTimes--;
                                            startVerify(2, imageBase64);
                                        }
                                    }
                                });
                            } else if (id == R.id.btn_cancel) {
                                resumePlayback(true);
                                prepareAlarm();
                            }
                        }
                    });
        }
    }

    /**
     * Result of the camera capture used for photo verification. The request code is the
     * verification type 1 to 4, and result code 1 means a photo was saved as yanzheng.jpg under
     * the wylx folder on external storage. RESULT_OK is -1, so it is a separate case from 1 and 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                switch (requestCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Style 4's failed upload spends the attempt in dispatchMessage.
                        if (!"4".equals(AppConfig.rule.autoVerifyStyle))
                            remainingVerifyTimes--;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each dimension, a quarter of the pixels, which
                        // keeps the base64 payload smaller.
                        options.inSampleSize = 2;
                        String fileName = Environment.getExternalStorageDirectory() + "/wylx";
                        File imageFile = new File(fileName, "yanzheng.jpg");
                        Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
                        verifyImageData = ImageUtil.bitmapToBase64(imageBitmap);
                        startVerify(requestCode, verifyImageData);
                        break;
                }
                break;
            case RESULT_OK:
                Toast.makeText(this, "操作已取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "图片获取失败", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Verification types: 1 sign-in, 2 sign-out, 3 random check, 4 forced sign-out (per the
     * progress texts). Styles 6 and 4 upload the image directly. Other styles first call the face
     * service on a background thread, and only the result "0" leads to an upload. An empty
     * imageBase64 does nothing in the second path.
     */
    private void startVerify(int verifyType, String imageBase64) {
        // Stored first so that the suspend and end uploads after the last failed attempt resend
        // this same image.
        verifyImageData = imageBase64;
        if ("6".equals(AppConfig.rule.autoVerifyStyle) || "4".equals(AppConfig.rule.autoVerifyStyle)) {
            // For the direct-upload styles the face dialog is closed before the upload progress is
            // shown.
            if (faceCheckDialog != null) {
                faceCheckDialog.dismiss();
            }
            if (verifyType == 1) {
                showProgress("正在签到");
                uploadRecordWithPhoto(1, imageBase64);
            } else if (verifyType == 3) {
                showProgress("正在验证");
                uploadRecordWithPhoto(3, imageBase64);
            } else if (verifyType == 2) {
                showProgress("正在签退");
                uploadRecordWithPhoto(2, imageBase64);
            } else if (verifyType == 4) {
                showProgress("正在签退");
                uploadRecordWithPhoto(4, imageBase64);
            }
        } else {
            // The face service is called off the UI thread; every UI change it causes is posted
            // back with runOnUiThread or through playbackUiHandler.
            if (imageBase64.length() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String verifyResult = FaceService.callFaceService(FaceService.verifyTag, AppConfig.studentInfo.idNumber, imageBase64);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed comparison hides the recognizing progress that message 3 shows for these
                                // styles; a match keeps it until the record is saved.
                                if (!"1".equals(AppConfig.rule.autoVerifyStyle) && !"4".equals(AppConfig.rule.autoVerifyStyle) && !verifyResult.equals("0")) {
                                    hideProgress();
                                }
                                if ("1".equals(AppConfig.rule.autoVerifyStyle) || "4".equals(AppConfig.rule.autoVerifyStyle)) {
                                    if (faceCheckDialog != null) {
                                        faceCheckDialog.dismiss();
                                    }

                                }
                            }
                        });
                        // The upload calls below run on this worker thread, after the UI has been
                        // told about the result.
                        if (verifyResult.equals("0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("6".equals(AppConfig.rule.autoVerifyStyle)) {
                                        if (verifyType == 1) {
                                            showProgress("正在签到");
                                        } else if (verifyType == 2) {
                                            showProgress("正在签退");
                                        } else if (verifyType == 3) {
                                            showProgress("正在验证");
                                        } else if (verifyType == 4) {
                                            showProgress("正在签退");
                                        }
                                    }

                                }
                            });
                            if (verifyType == 1) {
                                uploadRecordWithPhoto(1, imageBase64);
                            } else if (verifyType == 2) {
                                uploadRecordWithPhoto(2, imageBase64);
                            } else if (verifyType == 3) {
                                uploadRecordWithPhoto(3, imageBase64);
                            } else if (verifyType == 4) {
                                uploadRecordWithPhoto(4, imageBase64);
                            }
                        } else {
                            // Known face-service result codes are mapped to advice for the user,
                            // and any other code keeps the general retry text. Message 4 then
                            // decides between a retry and the final record.
                            String message = "人脸验证失败，请重试！";
                            if (verifyResult.equals("2"))
                                message = "光线太暗，请调整拍摄角度或周围环境！";
                            else if (verifyResult.equals("3"))
                                message = "光线太亮，请调整拍摄角度或周围环境！";
                            else if (verifyResult.equals("4"))
                                message = "头部太偏，请平视摄像头！";
                            else if (verifyResult.equals("5"))
                                message = "人脸照片太模糊，请重新拍摄！";
                            else if (verifyResult.equals("6"))
                                message = "人脸照片太模糊，请重新拍摄！";
                            else if (verifyResult.equals("7"))
                                message = "头部太偏左或偏右，请平视摄像头！";
                            else if (verifyResult.equals("8"))
                                message = "头部太偏，请平视摄像头！";
                            else if (verifyResult.equals("9"))
                                message = "头部抬过高或过低，请平视摄像头！";
                            else if (verifyResult.equals("10"))
                                message = "未检测到人脸，请平视摄像头！";
                            else if (verifyResult.equals("11"))
                                message = "没采集到人脸照片，请重新拍摄！";
                            else if (verifyResult.equals("14"))
                                message = "服务器繁忙。请稍后重试！";
                            else if (verifyResult.equals("20"))
                                message = "网络连接失败，请检查网络后再重试！";
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = message;
                            playbackUiHandler.sendMessage(msg);
                        }
                    }
                }).start();
                // Posted right after the worker starts, so message 3 shows the recognizing state
                // while the service call is in progress.
                playbackUiHandler.sendEmptyMessage(3);
            }
        }

    }

    /**
     * In landscape, back only returns to portrait; a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does not handle the task itself. It wraps the task in a Message keyed by its requestCode and
     * sends it to uiHandler, so all responses are handled in dispatchMessage.
     */
    @Override
    protected void handleResponse(NetworkTask task) {
        Message msg = new Message();
        msg.what = task.requestCode;
        msg.obj = task;
        uiHandler.sendMessage(msg);
    }

    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
        super.dispatchMessage(activity, msg);
        if (msg.what == AppConfig.MSG_SIGN_IN) {
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
                verifyProgressDialog = null;
            }
            hideProgress();
            SignInTask signInTask = (SignInTask) msg.obj;
            SignInRequest request = (SignInRequest) signInTask.payload;
            // Sign-in success stores the sign-in id and the remaining time, and starts the video
            // if it is not already playing. A remainTime of -1 means the daily maximum was
            // reached, so only the start time is refreshed and no countdown runs; the same happens
            // for a course paused at load.
            if (request.signInType == 1 && signInTask.success) {
                SignInResult signInResult = (SignInResult) signInTask.result;
                signInId = signInResult.signInId;
                remainTime = signInResult.remainTime;
                Toast.makeText(VideoCourseActivity.this, TextUtils.isEmpty(signInTask.message) ? "验证成功" : signInTask.message,
                        Toast.LENGTH_LONG).show();
                if (!videoView.isPlaying()) {
                    showPlayingState();
                }
                if (isPaused) {
                    refreshStartTime();
                } else {
                    if (remainTime == -1) {
                        refreshStartTime();
                        Toast.makeText(VideoCourseActivity.this, TextUtils.isEmpty(signInTask.message) ? "已达到当天规定最大学时,学习不再计时" : signInTask.message,
                                Toast.LENGTH_LONG).show();
                    } else {
                        startCountdown();
                    }

                }
                timerActive = true;
                if (courseware != null) {
                    AppConfig.rule.course = courseware;
                }
            } else if (request.signInType == 1 && !signInTask.success) {
                // A failed sign-in ends the session, because study cannot continue without a
                // sign-in.
                Toast.makeText(VideoCourseActivity.this, String.format("验证失败:%s", signInTask.message), Toast.LENGTH_LONG).show();
                finishWithResult();
            } else if (request.signInType == 2 && signInTask.success) {
                EventBusHolder.getInstance().post(new CourseRefreshEvent());
                addPeriodAndCheckout((String) signInTask.result);
            } else if (request.signInType == 2 && !signInTask.success) {
                // For the direct-upload styles "6" and "4" a server rejection counts as one
                // attempt. The user retries while attempts remain; after that, validationFailed
                // "1" selects the suspend record and any other value selects the end record.
                if ("6".equals(AppConfig.rule.autoVerifyStyle) || "4".equals(AppConfig.rule.autoVerifyStyle)) {
                    remainingVerifyTimes--;
                    if (remainingVerifyTimes > 0) {
                        Toast.makeText(VideoCourseActivity.this, String.format("验证失败:%s，剩余" + remainingVerifyTimes + "次", signInTask.message), Toast.LENGTH_SHORT).show();
                        retryVerify();
                    } else if ("1".equals(AppConfig.rule.validationFailed)) {
                        uploadSuspendRecordWithPhoto(verifyType, verifyImageData);
                    } else {
                        uploadEndRecordWithPhoto(verifyType, verifyImageData);
                    }
                    return;
                } else {
                    // For the other styles a failed sign-out keeps the session going: the alarm is
                    // re-armed and playback resumes with the timer.
                    Toast.makeText(VideoCourseActivity.this, String.format("签退失败:%s", signInTask.message), Toast.LENGTH_LONG).show();
                    prepareAlarm();
                    resumePlayback(true);
                }
            } else if (request.signInType == 3 && signInTask.success) {
                String result = (String) signInTask.result;
                periodMinutes += Integer.parseInt(result);
                Toast.makeText(VideoCourseActivity.this, "验证成功", Toast.LENGTH_LONG).show();
                resumePlayback(true);
                baseSeconds = elapsedSeconds;
                prepareAlarm();
                timerActive = true;
            } else if (request.signInType == 3 && !signInTask.success) {
                if ("6".equals(AppConfig.rule.autoVerifyStyle) || "4".equals(AppConfig.rule.autoVerifyStyle)) {
                    remainingVerifyTimes--;
                    if (remainingVerifyTimes > 0) {
                        Toast.makeText(VideoCourseActivity.this, String.format("验证失败:%s，剩余" + remainingVerifyTimes + "次", signInTask.message), Toast.LENGTH_SHORT).show();
                        retryVerify();
                    } else if ("1".equals(AppConfig.rule.validationFailed)) {
                        uploadSuspendRecordWithPhoto(verifyType, verifyImageData);
                    } else {
                        uploadEndRecordWithPhoto(verifyType, verifyImageData);
                    }
                    return;
                } else {
                    // For the other styles a failed random check only warns; study resumes and the
                    // timer stays active.
                    Toast.makeText(VideoCourseActivity.this, String.format("验证失败:%s", signInTask.message), Toast.LENGTH_LONG).show();
                    resumePlayback(true);
                    prepareAlarm();
                    timerActive = true;
                }
            } else if (request.signInType == 4 && signInTask.success) {
                // Forced sign-out, type 4, credits the returned minutes, may mark the course as
                // paused, and then sends upload record type 1.
                refreshEndTime();
                String result = (String) signInTask.result;
                periodMinutes += Integer.parseInt(result);
                long timePoint = TextUtils.isEmpty(courseware.period) ? 0 : Long.parseLong(courseware.period);
                long gainTime = TextUtils.isEmpty(courseware.gainPeriod) ? 0 : Long.parseLong(courseware.gainPeriod);
                // gainPeriod is in seconds and periodMinutes in minutes, so minutes are scaled by
                // 60 before comparing against a non-zero period, as at load.
                if (timePoint != 0 && gainTime + periodMinutes * 60 >= timePoint) {
                    isPaused = true;
                }
                uploadRecord(1);
            } else if (request.signInType == 4 && !signInTask.success) {
                // A failed forced sign-out ends the session.
                Toast.makeText(VideoCourseActivity.this, "强制签退失败,请重新打开课件签到学习", Toast.LENGTH_LONG).show();
                finishWithResult();
            }

        }
        // The picture code has loaded. The bytes are shown in a dialog titled for the current
        // verifyType, and the user's tap coordinates are sent to checkVerifyCode. The attempt is
        // counted when the user submits.
        if (msg.what == AppConfig.MSG_IMAGE_LOAD) {
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
                verifyProgressDialog = null;
            }
            ImageLoadTask task = (ImageLoadTask) msg.obj;
            if (task.success) {
                byte[] bytes = (byte[]) task.result;
                if (verifyType == 1) {
                    verifyLabel = "学习签到";
                } else if (verifyType == 3) {
                    verifyLabel = "随机验证";
                } else if (verifyType == 2) {
                    verifyLabel = "学习签退";
                } else {
                    verifyLabel = "学习签退";
                }
                showPictureCheckDialog(bytes, verifyLabel, new RandomPictureCheckDilaog.OnPictureCheckListener() {
                    @Override
                    public void onResult(int result, String coords) {
                        if (result == 0) {
                            verifyProgressDialog = ProgressDialog.show(VideoCourseActivity.this, null, "验证图片...", false, false);
                            checkVerifyCode(coords);
                            remainingVerifyTimes--;
                        } else {
                            // Cancelling the picture dialog leaves the page on sign-in, finishes
                            // on a random check, and resumes with the alarm re-armed on sign-out.
                            if (verifyType == 1) {
                                VideoCourseActivity.this.onBackPressed();
                            } else if (verifyType == 3) {
                                finishWithResult();
                            } else if (verifyType == 2) {
                                resumePlayback(true);
                                prepareAlarm();
                            }
                        }

                    }
                });
            } else {
                // Without a picture code verification cannot continue, so the page is left.
                Toast.makeText(this, "获取验证码失败", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
        if (msg.what == AppConfig.MSG_VERIFY_CODE) {
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
                verifyProgressDialog = null;
            }
            final VerifyCodeTask task = (VerifyCodeTask) msg.obj;
            // For the picture-code flow, a task that is not successful is a wrong code. Retries run
            // until remainingVerifyTimes reaches 0, and then validationFailed chooses between the
            // suspend record and the end record.
            if (!task.success) {
                if (remainingVerifyTimes > 0) {
                    Toast.makeText(VideoCourseActivity.this, String.format("验证失败:%s，剩余" + remainingVerifyTimes + "次", task.message), Toast.LENGTH_SHORT).show();
                    retryVerify();
                } else if ("1".equals(AppConfig.rule.validationFailed)) {
                    uploadSuspendRecord(verifyType);
                } else {
                    uploadEndRecord(verifyType);
                }
                return;
            } else {
                // A correct code uploads the record for the current verifyType together with the
                // server-issued code.
                uploadRecordWithCode(verifyType, task.code);
            }
        }
        // Final sign-out record response. Only a sign-out (type 2) under validationFailed "1"
        // looks at the task, and success there still credits the period. Every other case leaves
        // the page.
        if (msg.what == AppConfig.MSG_SIGN_OUT) {
            if (verifyType == 2 && "1".equals(AppConfig.rule.validationFailed)) {
                if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                    verifyProgressDialog.dismiss();
                    verifyProgressDialog = null;
                }
                hideProgress();
                SignInTask signInTask = (SignInTask) msg.obj;
                SignInRequest request = (SignInRequest) signInTask.payload;
                if (request.signInType == 2 && signInTask.success) {
                    addPeriodAndCheckout((String) signInTask.result);
                } else if (request.signInType == 2 && !signInTask.success) {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }

        }

    }

    /**
     * Created without a looper, so it binds to the thread that constructs the activity, the UI
     * thread. It drives progress polling (1), the end of the playlist (2), the recognizing state
     * (3) and face-check failures (4).
     */
    @SuppressLint("HandlerLeak")
    Handler playbackUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    // Progress is shown in percent: 30000 ms of 120000 ms gives 25. A zero
                    // duration, before the length is known, shows 0. The message re-posts itself
                    // every 200 ms until something removes message 1.
                    int position = videoView.getCurrentPosition();
                    int duration = videoView.getDuration();
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        progressSeekBarSmall.setMax(100);
                        progressSeekBarSmall.setProgress(duration != 0 ? position * 100 / duration : 0);
                        playbackUiHandler.sendEmptyMessageDelayed(1, 200);
                    } else {
                        progressSeekBarBig.setMax(100);
                        progressSeekBarBig.setProgress(duration != 0 ? position * 100 / duration : 0);
                        // The time labels are updated only in landscape, where the full-screen
                        // controls show them.
                        setTimeText(currentTimeView, position);
                        setTimeText(totalTimeView, duration);
                        playbackUiHandler.sendEmptyMessageDelayed(1, 200);
                    }

                    break;
                }
                // The last playlist item has finished: the icons return to play, the player is
                // stopped and marked IDLE so the next play reloads, the bars reset unless locked,
                // and full screen is left.
                case 2: {
                    playStateIconSmall.setImageResource(R.drawable.ic_video_play);
                    playStateIconBig.setImageResource(R.drawable.ic_video_play);
                    playStateText.setText("播放");
                    if (playerState != PlayerState.PLAYER_IDLE) {
                        videoView.stopPlayback();
                        playerState = PlayerState.PLAYER_IDLE;
                    }
                    if (!progressLocked&&progressSeekBarSmall!=null) {
                        progressSeekBarSmall.setProgress(0);
                    }
                    if (!progressLocked&&progressSeekBarBig!=null) {
                        progressSeekBarBig.setProgress(0);
                    }
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                }
                // The face-dialog styles show recognition inside the dialog; the others use the
                // shared progress view that startVerify hides on a failed comparison.
                case 3:
                    if ("1".equals(AppConfig.rule.autoVerifyStyle) || "4".equals(AppConfig.rule.autoVerifyStyle)) {
                        faceCheckDialog.showRecognizing();
                    } else {
                        showProgress("正在人脸识别");
                    }
                    break;
                // Message 4 carries the failure text from the face service. It retries while
                // attempts remain; once attempts are used up, validationFailed "1" selects
                // uploadSuspendRecordWithPhoto and any other value selects uploadEndRecordWithPhoto.
                case 4: {
                    if (verifyType == 1) {
                        verifyLabel = "学习签到";
                    } else if (verifyType == 3) {
                        verifyLabel = "随机验证";
                    } else if (verifyType == 2) {
                        verifyLabel = "学习签退";
                    } else {
                        verifyLabel = "学习签退";
                    }
                    if (remainingVerifyTimes > 0) {
                        Toast.makeText(VideoCourseActivity.this, (String) msg.obj + "，剩余" + remainingVerifyTimes + "次",
                                Toast.LENGTH_LONG).show();
                        retryVerify();
                    } else if ("1".equals(AppConfig.rule.validationFailed)) {
                        uploadSuspendRecordWithPhoto(verifyType, verifyImageData);
                    } else {
                        uploadEndRecordWithPhoto(verifyType, verifyImageData);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("Wakelock")
    @Override
    public void onResume() {
        Log.e("info", "onResume");
        super.onResume();
        // Keeps the screen on while the activity is shown. The lock is released in onPause;
        // ON_AFTER_RELEASE keeps the screen on briefly once it is released.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Starting from idle goes through PlaybackHandler's message 0, which loads videoUrl; the icons
     * switch to pause at once.
     */
    private void showPlayingState() {
        playbackHandler.sendEmptyMessage(0);
        playStateIconSmall.setImageResource(R.drawable.ic_video_pause);
        playStateIconBig.setImageResource(R.drawable.ic_video_pause);
        playStateText.setText("暂停");
    }

    /**
     * From idle, playback must be started through PlaybackHandler (a new setVideoPath); otherwise
     * the prepared player is simply resumed. The course timer is restarted only when withTimer is
     * set and the course is not paused.
     */
    private void resumePlayback(boolean withTimer) {
        if (playerState == PlayerState.PLAYER_IDLE) {
            showPlayingState();
        } else {
            videoView.start();
        }
        if (withTimer && courseTimer != null) {
            if (!isPaused) {
                courseTimer.cancel();
                courseTimer.start();
            }
        }
        playStateIconSmall.setImageResource(R.drawable.ic_video_pause);
        playStateIconBig.setImageResource(R.drawable.ic_video_pause);
        playStateText.setText("暂停");
    }

    /**
     * Pauses only a playing video. The course timer is cancelled only when withTimer is set, so
     * the play button (withTimer false) does not stop the study clock.
     */
    private void pausePlayback(boolean withTimer) {
        if (videoView.isPlaying()) {
            // Stores the paused position in seconds as videoTime, which the sign-out upload
            // sends along.
            videoTime = String.valueOf(videoView.getCurrentPosition() / 1000);
            videoView.pause();
        }
        if (withTimer && courseTimer != null) {
            courseTimer.cancel();
        }
        playStateIconSmall.setImageResource(R.drawable.ic_video_play);
        playStateIconBig.setImageResource(R.drawable.ic_video_play);
        playStateText.setText("播放");
    }

    /**
     * A playing video is paused; a loaded but stopped player resumes; an idle player is loaded
     * from videoUrl. None of these touch the course timer.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            pausePlayback(false);
        } else if (playerState != PlayerState.PLAYER_IDLE) {
            resumePlayback(false);
        } else {
            showPlayingState();
        }
    }

    @Override
    void onAlarmReceived(Context context, Intent intent) {

        pausePlayback(true);
        timerActive = false;
        try {
            remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
        } catch (Exception ex) {
        }
        verifyType = 3;
        if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {// 照片验证
            verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1") || AppConfig.rule.autoVerifyStyle.equals("4")) {// 人脸识别
            showFaceCheckDialogWithTitle(3, "随机验证", new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    if(result==2){Toast.makeText(VideoCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();finishWithResult();
                    }
                }
            });
        } else {
            showAlertDialog("随机验证",
                    "需要进行人脸验证，开始验证？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_confirm) {
                                startLive(new ResultCallBack() {
                                    @Override
                                    public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                        if (livePicture != null && livePicture.length > 0) {
                                            // No attempt is counted in this branch before the
                                            // upload.
                                            String imageBase64 = Base64Util.encode(livePicture);
                                            startVerify(3, imageBase64);
                                        }
                                    }
                                });
                            } else if (id == R.id.btn_cancel) {
                                Toast.makeText(VideoCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                                finishWithResult();
                            }
                        }
                    });
        }

        alarmActive = false;
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss when at least an hour: 125000 gives 02:05 and
     * 3725000 gives 01:02:05.
     */
    private void setTimeText(TextView textView, int time) {
        int elapsedSeconds = time / 1000;
        int hours = elapsedSeconds / 3600;
        int minutes = elapsedSeconds % 3600 / 60;
        int seconds = elapsedSeconds % 60;
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        if (hours == 0) {
            timeString = String.format("%02d:%02d", minutes, seconds);
        }
        textView.setText(timeString);
    }

    @Override
    void onAlarmMessage(String message) {
        super.onAlarmMessage(message);
        MyAlertOneButtonDilaog dialog = new MyAlertOneButtonDilaog();
        dialog.setOnButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_confirm) {
                    resumePlayback(false);
                    // Set after resumePlayback(false), which ignores isPaused anyway. Later
                    // resumes with withTimer true skip restarting courseTimer.
                    isPaused = true;
                    try {
                        remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
                    } catch (Exception e) {
                    }
                    verifyType = 2;
                    if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {// 照片验证
                        verifyProgressDialog = ProgressDialog.show(VideoCourseActivity.this, null, "正在获取验证码...", false, false);
                        requestVerifyImage();
                    } else if (AppConfig.rule.autoVerifyStyle.equals("1") || AppConfig.rule.autoVerifyStyle.equals("4")) {// 人脸识别
                        showFaceCheckDialogWithTitle(2, "学习签退", new FaceCheckDilaog.FaceCheckResultListener() {
                            @Override
                            public void onResult(int result) {

                            }
                        });
                    } else {
                        showAlertDialog("学习签退",
                                "需要进行人脸验证，开始验证？", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int id = v.getId();
                                        if (id == R.id.btn_confirm) {
                                            startLive(new ResultCallBack() {
                                                @Override
                                                public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                                    if (livePicture != null && livePicture.length > 0) {
                                                        String imageBase64 = Base64Util.encode(livePicture);
                                                        startVerify(2, imageBase64);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("title", "温馨提示");
        bundle.putString("msg", message);
        dialog.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(transaction, "df");
    }

    /**
     * Closes this screen whenever a FinishEvent is delivered through the bus registered in
     * onCreate.
     */
    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    /**
     * Shared by both seek bars, whose progress is a percent of the video length. Seeking is only
     * possible when initViews enabled the bars.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The percent is turned back into a time: 40 on a 200000 ms video seeks to 80000 ms.
            // Polling then restarts.
            int progress=seekBar.getProgress();
            videoView.seekTo(videoView.getDuration()*progress/100);
            Log.v("VideoCourseActivity", "seek to " + progress);
            playbackUiHandler.sendEmptyMessage(1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling while the finger is down, so the 200 ms refresh does not move the
                // bar under the finger.
                playbackUiHandler.removeMessages(1);
            }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Runs for user and programmatic changes alike, so the current-time label follows
            // every progress update.
            setTimeText(currentTimeView, progress*videoView.getDuration()/100);
        }
    };
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only an ACTION_DOWN on the video holder toggles the controls of the current orientation.
        // The return value true consumes every touch on the registered views.
        int id = v.getId();
        if (id == R.id.videoviewholder) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (fullControlsHidden) {
                        fullScreenControls.setVisibility(View.VISIBLE);
                        fullControlsHidden = false;
                    } else {
                        fullScreenControls.setVisibility(View.GONE);
                        fullControlsHidden = true;
                    }
                } else {
                    if (smallControlsHidden) {
                        smallScreenControls.setVisibility(View.VISIBLE);
                        smallControlsHidden = false;
                    } else {
                        smallScreenControls.setVisibility(View.GONE);
                        smallControlsHidden = true;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Class-level prepared callback; it marks the player ready and starts progress polling.
        playerState = PlayerState.PLAYER_PREPARED;
        playbackUiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.e("info", "onCompletion");
        // Moves to the next playlist item while one exists: with 3 items, finishing index 1 plays
        // index 2, and finishing index 2 ends playback. At the end a waiting PlaybackHandler is
        // woken, polling stops, and message 2 resets the UI.
        if (videoList != null && videoList.size() > 1&&currentVideoIndex+1<videoList.size()) {
            currentVideoIndex+=1;
            videoUrl = videoList.get(currentVideoIndex).url;
            videoId = videoList.get(currentVideoIndex).id;
            startVideoPlayback();
            refreshPlayingItem();
        } else {
            synchronized (playerLock) {
                playerLock.notify();
            }
            playbackUiHandler.removeMessages(1);
            playbackUiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // No info events are handled.
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.e("info", "onError");
        // Wakes a PlaybackHandler that is waiting for the player to stop, then marks the player
        // IDLE so the next play reloads videoUrl, and stops polling. The return value is true.
        synchronized (playerLock) {
            playerLock.notify();
        }
        playerState = PlayerState.PLAYER_IDLE;
        playbackUiHandler.removeMessages(1);
        return true;
    }

    /**
     * Runs on the looper given in onCreate, the main looper. Message 0 loads and starts videoUrl,
     * and the player is marked PREPARING.
     */
    class PlaybackHandler extends Handler {

        public PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what==0) {
                // A non-idle player makes this handler block on playerLock until onCompletion or
                // onError calls notify.
                if (playerState != PlayerState.PLAYER_IDLE) {
                    synchronized (playerLock) {
                        try {
                            playerLock.wait();
                            Log.v("VideoCourseActivity", "wait player status to idle");
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                try {
                    videoView.setVideoPath(videoUrl);
                    videoView.showCacheInfo(true);
                    videoView.start();
                    playerState = PlayerState.PLAYER_PREPARING;

                } catch (Exception ex) {
                    // A failure while loading is reported to the crash service and not shown to
                    // the user; playerState keeps its earlier value.
                    CrashReport.postCatchedException(ex);
                }
            }

        }

    }

    /**
     * Marks only the item whose id equals videoId as playing. A null videoId throws
     * here.
     */
    private void refreshPlayingItem() {
        for (int index=0;index<videoList.size();index++) {

            if (videoId.equals(videoList.get(index).id)) {
                videoList.get(index).isPlaying = true;
            }else{
                videoList.get(index).isPlaying = false;
            }
        }
        // The adapter redraws the list so the playing mark follows the new item.
        videoListAdapter.notifyDataSetChanged();
    }

    /**
     * Used for moving to the next playlist item. It stops the current player itself instead of
     * waiting on playerLock as PlaybackHandler does.
     */
    private void startVideoPlayback() {
        videoView.stopPlayback();
        videoView.setVideoPath(videoUrl);
        videoView.showCacheInfo(true);
        videoView.start();
        playerState = PlayerState.PLAYER_PREPARING;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("VideoCourseActivity", "onRestart");

    }

    @Override
    public void onStop() {
        Log.v("VideoCourseActivity", "onStop");
        super.onStop();
    }

    /**
     * The player is paused and stopped before release so no callback reaches a torn-down view, and
     * the 200 ms progress refresh is stopped. Unregistering from the event bus matches the register
     * call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 1 first stops the progress polling, which reads the player that is
        // about to be released.
        playbackUiHandler.removeMessages(1);
        if (videoView != null) {
            videoView.pause();
            videoView.enterBackground();
            videoView.stopPlayback();
            videoView.release();
        }
        EventBusHolder.getInstance().unregister(this);
        Log.v("VideoCourseActivity", "onDestroy");
    }

}
