/*
 * Shows a courseware web page in a WebView and, when AppConfig.token is set, wraps the study
 * countdown inherited from BaseCourseActivity with identity checks: a sign-in when the page opens,
 * a random check when the alarm fires, and a sign-out from the check-out button or the alarm
 * prompt. Each check sets checkType, reloads remainingVerifyTimes and picks a picture-code,
 * face-dialog or live-capture flow. Each flow ends in an upload whose reply comes back through
 * handleResponse to uiHandler and dispatchMessage. Face comparisons run on a worker thread and
 * report to faceVerifyHandler, which calls retryVerify until no attempts are left and then posts a
 * suspend or end record. The callbacks read checkType to learn which check they belong to, so it
 * must be set before a flow starts.
 */
package com.zenvozo.wylx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.dialog.FaceCheckDilaog;
import com.zenvozo.wylx.dialog.LearnLeastTimeDialog;
import com.zenvozo.wylx.dialog.MyAlertOneButtonDilaog;
import com.zenvozo.wylx.dialog.RandomPictureCheckDilaog;
import com.zenvozo.wylx.ui.component.LoadingController;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.io.File;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.EventBusHolder;
import unnamed.FaceService;
import unnamed.FinishEvent;
import unnamed.ImageLoadTask;
import unnamed.ImageUtil;
import unnamed.NetworkTask;
import unnamed.SignInTask;
import unnamed.VerifyCodeTask;


/**
 * Course page shown in a WebView. It runs the sign-in, random check and sign-out verification
 * around the study timer, and the style in AppConfig.rule.autoVerifyStyle picks the method:
 * "2"/"3" use a picture code, "1"/"4" use the face dialog, and any other value uses live capture.
 */
public class WebPageCourseActivity extends BaseCourseActivity implements LearnLeastTimeDialog.ChoiceListener {

    /**
     * Receives every network reply from handleResponse as a Message keyed by the task's
     * requestCode, with the task itself as msg.obj.
     */
    private BaseActivity.MessageHandler<WebPageCourseActivity> uiHandler;
    /**
     * Shown while a picture code is fetched or checked. Every dismissal also sets it to null, so
     * the isShowing guards in dispatchMessage never act on a dialog that is already gone.
     */
    private ProgressDialog verifyProgressDialog;//验证进度
    /**
     * Taken from courseware.netUrl. When it is empty nothing is loaded and the page stays blank.
     */
    private String courseUrl;
    /**
     * Shown in onPageStarted and hidden in onPageFinished and onReceivedError.
     */
    private LoadingController loadingController;
    private WebView webView;
    private TitleBar titleBar;
    /**
     * Hidden when there is no token, because no sign-in then starts and the timer never runs.
     */
    private View timerContainer;
    /**
     * Attempts left for the current check. It is reloaded from AppConfig.rule.verifyTimes
     * whenever a new check starts, and each failure or submitted capture takes one off.
     */
    private int remainingVerifyTimes;

    /**
     * Only startVerify and onActivityResult assign it. The suspend or end record uploaded after
     * the last failed attempt sends whatever it holds, which may come from an earlier capture.
     */
    private String faceImageBase64; //当前帧实时拍照返回的base64值
    /**
     * Used as the title of the picture-code dialog and of the live-capture retry prompt. The
     * image-load reply and the 0x0004 failure handler set it from checkType before a retry reads
     * it.
     */
    private String actionName;//当前考勤操作的名称

    //checkType 不同类型的时候分别为
    // 1 学习签到
    // 2 学习签退
    // 3 随机验证
    private int checkType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration with the event bus comes before initView so a FinishEvent can close the
        // page as soon as it exists. onDestroy undoes it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page_course);
        EventBusHolder.getInstance().register(this);
        initView();
        // The sign-in dialogs opened in initView answer later on the UI thread, so their callbacks
        // see this value of 1.
        checkType = 1;
    }

    /**
     * The Intent must carry a CoursewareDto under "course", because the title bar reads its name
     * with no null check. videoId and videoTime are cleared, so this page starts no video tracking
     * of its own.
     */
    private void initView() {
        videoId = null;
        videoTime = null;
        courseware = (CoursewareDto) getIntent().getSerializableExtra("course");

        uiHandler = new MessageHandler<>(this);
        loadingController = (LoadingController) findViewById(R.id.web_page_loading);
        titleBar = (TitleBar) findViewById(R.id.web_page_course_titlebar);
        // The back button leaves through finishWithResult rather than a plain back press.
        titleBar.configure(courseware.name, TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        timerContainer = findViewById(R.id.timer_container);

        hourView = (TextView) findViewById(R.id.timer_hours);
        minuteView = (TextView) findViewById(R.id.timer_minutes);
        secondView = (TextView) findViewById(R.id.timer_seconds);

        webView = (WebView) this.findViewById(R.id.webview);// 在xml那里取得空间的id, 然后根据id即可对部件操作.
        WebSettings webSettings = webView.getSettings();// 获得网页浏览设置, 以控制浏览器
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);// 设置浏览网页的字体大小，这里是正常大小
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
        webView.getSettings().setJavaScriptEnabled(true);
        // The custom client keeps link clicks inside this WebView and drives the loading
        // indicator.
        webView.setWebViewClient(new CourseWebViewClient());
        courseUrl = courseware.netUrl;
        if (!TextUtils.isEmpty(courseUrl)) {
            webView.loadUrl(courseUrl);
        }

        webView.requestFocus();
        // An empty token skips every check: the timer is hidden and no sign-in starts, so the
        // course page can only be viewed.
        if (TextUtils.isEmpty(AppConfig.token)) {
            timerContainer.setVisibility(View.GONE);
        } else {
            learnStageId = getIntent().getStringExtra("learnstageId");//获取学段id
            if (AppConfig.rule.autoVerifyStyle.equals("2")
                    || AppConfig.rule.autoVerifyStyle.equals("3")) {//获取验证码
                // Picture-code styles: requestVerifyImage's reply arrives as MSG_IMAGE_LOAD in
                // dispatchMessage, which opens the picture dialog for checkType 1.
                verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...",
                        false, false);
                requestVerifyImage();
            } else if (AppConfig.rule.autoVerifyStyle.equals("1")
                    || AppConfig.rule.autoVerifyStyle.equals("4")) {
                // Face-dialog styles with code 1. The listener acts only on result 2, which leaves
                // the page; result 0 and every other non-zero result are left to the dialog
                // itself.
                showFaceCheckDialog(1, new FaceCheckDilaog.FaceCheckResultListener() {
                    @Override
                    public void onResult(int result) {
                        if (result != 0 && result == 2) {
                            Toast.makeText(WebPageCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                            finishWithResult();
                        }
                    }
                });
            } else {
                // Live capture: confirm starts liveness detection, and cancel stops study and
                // leaves the page.
                showAlertDialog("学习签到", "需要进行人脸验证，开始验证？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.btn_confirm:
                                        startLive(new ResultCallBack() {
                                            @Override
                                            public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                                // A null or empty live picture submits nothing, so
                                                // the sign-in simply does not go ahead.
                                                if (livePicture != null && livePicture.length > 0) {
                                                    String imageBase64 = Base64Util.encode(livePicture);
                                                    // The attempt is spent before the picture is
                                                    // submitted, the same way retryVerify counts it.
                                                    remainingVerifyTimes--;
                                                    startVerify(1, imageBase64);
                                                }
                                            }
                                        });
                                        break;
                                    case R.id.btn_cancel:
                                        //取消签到,自动停止学习
                                        Toast.makeText(WebPageCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                                        finishWithResult();
                                        break;
                                }
                            }
                        });
            }
            // An empty period or gainPeriod counts as 0, and a non-numeric one throws
            // NumberFormatException. For example, period "120" and gainPeriod "120" set isPaused,
            // and a later successful sign-in then only refreshes the start time instead of
            // starting the countdown. A limit of 0 never pauses.
            long limit = Long.parseLong(!TextUtils.isEmpty(courseware.period) ? courseware.period : "0");
            long gain = Long.parseLong(!TextUtils.isEmpty(courseware.gainPeriod) ? courseware.gainPeriod : "0");
            if (limit != 0 && gain >= limit) {
                isPaused = true;
            }
        }
        // This runs after the dialogs above are shown, but they answer asynchronously, so the
        // count is set before any result arrives. A non-numeric verifyTimes leaves the current
        // value, which is 0 on first load.
        try {
            remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
        } catch (Exception e) {
        }
    }


    /**
     * 学习退出
     */
    public void onBtnClick(View view) {
        // Check-out button. Stopping the alarm and pausing the countdown first means no random
        // check can fire while the sign-out is running.
        switch (view.getId()) {
            case R.id.btn_check_out:
                stopAlarm();
                alarmActive = false;
                pauseCountdown();
                try {
                    remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
                } catch (Exception e) {
                }
                checkType = 2;
                // With singlecheck "1", an early sign-out is questioned first. If singleinterval
                // is 30 the bound is 1800 seconds: at 1200 elapsed seconds with remainTime above 0
                // the dialog shows, and at 1801 the sign-out starts directly. The user's answer
                // arrives in onChoice.
                if (TextUtils.equals("1", AppConfig.rule.singlecheck)) {
                    if (remainTime > 0 && elapsedSeconds <= AppConfig.rule.singleinterval * 60) {
                        LearnLeastTimeDialog dialog = new LearnLeastTimeDialog(this);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager().beginTransaction(), "least time");
                        return;
                    }
                }
                startSignOutVerify();
                break;
            default:
                break;
        }

    }

    /**
     * 不足N学时选择 0 继续学习，1 确定
     */
    @Override
    public void onChoice(int which) {
        // Answer from LearnLeastTimeDialog. 1 goes on to the sign-out check. 0 backs out in the
        // way that suits checkType, and from the check-out button checkType is 2, so study
        // resumes.
        switch (which) {
            case 1: {
                startSignOutVerify();
                break;
            }
            case 0: {
                if (checkType == 1) {
                    onBackPressed();
                } else if (checkType == 3) {
                    finishWithResult();
                } else if (checkType == 2) {
                    //取消签退,自动继续当前课件学习
                    prepareAlarm();
                    resumeCountdown();
                    return;
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 学习签退验证
     */
    private void startSignOutVerify() {
        // Uses the same three-way choice of style as the sign-in, but here every cancel resumes
        // the alarm and countdown instead of leaving the page.
        if (AppConfig.rule.autoVerifyStyle.equals("2")
                || AppConfig.rule.autoVerifyStyle.equals("3")) {//获取验证码
            verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...",
                    false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1")
                || AppConfig.rule.autoVerifyStyle.equals("4")) {
            // Any non-zero face-dialog result counts as a cancelled sign-out and resumes study; 0
            // waits for the verification to finish.
            showFaceCheckDialogWithTitle(2, "学习签退", new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    if (result != 0) {
                        //取消签退,自动继续当前课件学习
                        prepareAlarm();
                        resumeCountdown();
                    }
                }
            });
        } else {
            showAlertDialog("学习签退", "需要进行人脸验证，开始验证？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_confirm:
                                    startLive(new ResultCallBack() {
                                        @Override
                                        public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                            // This first sign-out capture is submitted as type 2
                                            // without spending an attempt here.
                                            if (livePicture != null && livePicture.length > 0) {
                                                String imageBase64 = Base64Util.encode(livePicture);
                                                startVerify(2, imageBase64);
                                            }
                                        }
                                    });
                                    break;
                                case R.id.btn_cancel:
                                    //取消签退,自动继续当前课件学习
                                    prepareAlarm();
                                    resumeCountdown();
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    protected void handleResponse(NetworkTask networkTask) {
        // dispatchMessage tests msg.what against the AppConfig.MSG_* codes and casts msg.obj back
        // to the matching task type, so the requestCode must be one of those codes.
        Message msg = new Message();
        msg.what = networkTask.requestCode;
        msg.obj = networkTask;
        uiHandler.sendMessage(msg);
    }


    /**
     * 拍照结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is matched against values this page uses: RESULT_OK shows the cancelled
        // toast, 1 reads the captured photo, 2 reports that no picture was obtained, and any other
        // value is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: {
                Toast.makeText(this, "操作已取消", Toast.LENGTH_LONG).show();
                break;
            }
            case 1: {
                switch (requestCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // The photo is always read from the fixed file wylx/yanzheng.jpg on
                        // external storage, so whichever capture step ran last must have written
                        // it. Style 4's failed upload spends the attempt in dispatchMessage.
                        if (!"4".equals(AppConfig.rule.autoVerifyStyle))
                            remainingVerifyTimes--;
                        // 防止内存溢出我们把图片进行 压缩
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves both sides, so a 1280×960 photo decodes to
                        // 640×480, a quarter of the pixels.
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory() + "/wylx", "yanzheng.jpg").getPath(), options);
                        faceImageBase64 = ImageUtil.bitmapToBase64(bitmap);
                        // requestCode 1 to 4 is passed on unchanged as the check type.
                        startVerify(requestCode, faceImageBase64);
                        break;
                }
                break;
            }
            case 2: {
                Toast.makeText(this, "图片获取失败", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * 执行人脸校验上传图片
     *
     * @param requestCode 1.学习签到  2.学习签退  3.随机验证  4.签退
     * @param imageBase64 人脸验证的base64字符串
     */
    private void startVerify(final int requestCode, String imageBase64) {
        // The image is stored first so that a later suspend or end upload can send it. Styles 6
        // and 4 skip the local face comparison and go to the else branch. For other styles a
        // zero-length image does nothing.
        faceImageBase64 = imageBase64;
        if (!"6".equals(AppConfig.rule.autoVerifyStyle)
                && !"4".equals(AppConfig.rule.autoVerifyStyle)) {
            if (imageBase64.length() > 0) {
                //调用人脸校验服务
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The face service call blocks, so it runs on a background thread; any UI
                        // work has to go back through runOnUiThread or faceVerifyHandler.
                        final String verifyResult = FaceService.callFaceService(FaceService.verifyTag, AppConfig.studentInfo.idNumber, imageBase64);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed comparison hides the recognizing progress that message 3 shows for these
                                // styles; a match keeps it until the record is saved.
                                if (!"1".equals(AppConfig.rule.autoVerifyStyle) && !"4".equals(AppConfig.rule.autoVerifyStyle) && !verifyResult.equals("0")) {
                                    hideProgress();
                                }
                                if (("1".equals(AppConfig.rule.autoVerifyStyle) ||
                                        "4".equals(AppConfig.rule.autoVerifyStyle))
                                        && faceCheckDialog != null) {
                                    faceCheckDialog.dismiss();
                                }
                            }
                        });
                        // "0" from the face service is treated as a match, and the image is then
                        // uploaded with the same request code.
                        if (verifyResult.equals("0")) {
                            WebPageCourseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("6".equals(AppConfig.rule.autoVerifyStyle)) {
                                        if (requestCode == 1) {
                                            showProgress("正在签到");
                                        } else if (requestCode == 2) {
                                            showProgress("正在签退");
                                        } else if (requestCode == 3) {
                                            showProgress("正在验证");
                                        } else if (requestCode == 4) {
                                            showProgress("正在签退");
                                        }
                                    }
                                }
                            });
                            // The request code is forwarded as the record type, and the reply is
                            // handled in dispatchMessage by signInType.
                            if (requestCode == 1) {
                                uploadRecordWithPhoto(1, imageBase64);
                            } else if (requestCode == 2) {
                                uploadRecordWithPhoto(2, imageBase64);
                            } else if (requestCode == 3) {
                                uploadRecordWithPhoto(3, imageBase64);
                            } else if (requestCode == 4) {
                                uploadRecordWithPhoto(4, imageBase64);
                            }
                        } else {
                            // Known service codes choose a specific hint, and "5" and "6" share
                            // the blur text. An unlisted code such as "12" keeps the generic retry
                            // message.
                            String message = "人脸验证失败，请重试！";
                            if (verifyResult.equals("2")) {
                                message = "光线太暗，请调整拍摄角度或周围环境！";
                            } else if (verifyResult.equals("3")) {
                                message = "光线太亮，请调整拍摄角度或周围环境！";
                            } else if (verifyResult.equals("4")) {
                                message = "头部太偏，请平视摄像头！";
                            } else if (verifyResult.equals("5")) {
                                message = "人脸照片太模糊，请重新拍摄！";
                            } else if (verifyResult.equals("6")) {
                                message = "人脸照片太模糊，请重新拍摄！";
                            } else if (verifyResult.equals("7")) {
                                message = "头部太偏左或偏右，请平视摄像头！";
                            } else if (verifyResult.equals("8")) {
                                message = "头部太偏，请平视摄像头！";
                            } else if (verifyResult.equals("9")) {
                                message = "头部抬过高或过低，请平视摄像头！";
                            } else if (verifyResult.equals("10")) {
                                message = "未检测到人脸，请平视摄像头！";
                            } else if (verifyResult.equals("11")) {
                                message = "没采集到人脸照片，请重新拍摄！";
                            } else if (verifyResult.equals("14")) {
                                message = "服务器繁忙。请稍后重试！";
                            } else if (verifyResult.equals("20")) {
                                message = "网络连接失败，请检查网络后再重试！";
                            }
                            Message msg = new Message();
                            // 0x0004 carries the failure text to faceVerifyHandler, which either retries
                            // or gives up depending on the attempts left.
                            msg.what = 0x0004;//验证失败
                            msg.obj = message;
                            faceVerifyHandler.sendMessage(msg);
                        }
                    }
                }).start();
                // Posted from the calling thread right after the worker starts, so the recognizing
                // state shows while the blocking service call runs.
                faceVerifyHandler.sendEmptyMessage(0x0003);
            }
        } else {
            // Styles 6 and 4 go straight to the record upload with no local comparison. A failed
            // type 2 or 3 reply then spends the attempt in dispatchMessage.
            if (faceCheckDialog != null)
                faceCheckDialog.dismiss();//取消弹出框
            if (requestCode == 1) {
                showProgress("正在签到");
                uploadRecordWithPhoto(1, imageBase64);
            } else if (requestCode == 2) {
                showProgress("正在签退");
                uploadRecordWithPhoto(2, imageBase64);
            } else if (requestCode == 3) {
                showProgress("正在验证");
                uploadRecordWithPhoto(3, imageBase64);
            } else if (requestCode == 4) {
                showProgress("正在签退");
                uploadRecordWithPhoto(4, imageBase64);
            }
        }
    }

    /**
     * web签到签退上传签到
     */
    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
        // The base class handles the message first. This page then checks it against four message
        // kinds: sign-in-type uploads, code images, code checks and sign-out replies.
        super.dispatchMessage(activity, msg);
        // 签到签退
        if (msg.what == AppConfig.MSG_SIGN_IN) {
            // All four record types reply here, told apart by request.signInType: 1 sign-in, 2
            // sign-out, 3 random check, 4 forced sign-out.
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
                verifyProgressDialog = null;
            }
            hideProgress();
            SignInTask networkTask = (SignInTask) msg.obj;
            SignInTask.SignInRequest request = (SignInTask.SignInRequest) networkTask.payload;
            // A successful sign-in stores signInId and remainTime. A paused course only refreshes
            // the start time. A remainTime of -1 allows study but with no timing. Any other value
            // starts the countdown.
            if (request.signInType == 1 && networkTask.success) {
                SignInTask.SignInResult signInResult = (SignInTask.SignInResult) networkTask.result;
                signInId = signInResult.signInId;
                remainTime = signInResult.remainTime;
                String text = TextUtils.isEmpty(networkTask.message) ? "验证成功" : networkTask.message;
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                if (isPaused) {
                    refreshStartTime();
                } else if (remainTime == -1) {
                    refreshStartTime();
                    //如果为-1 允许课件学习,但是不计时,
                    text = TextUtils.isEmpty(networkTask.message) ? "已达到当天规定最大学时,学习不再计时" : networkTask.message;
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                } else {
                    startCountdown();
                }
                // timerActive is set on every successful sign-in, even when the countdown was not
                // started.
                timerActive = true;
                if (courseware != null) {
                    AppConfig.rule.course = courseware;
                }
            } else if (request.signInType == 1 && !networkTask.success) {
                // A failed sign-in leaves the page, because study cannot start without a signInId.
                Toast.makeText(this, String.format("验证失败:%s", networkTask.message), Toast.LENGTH_LONG).show();
                finishWithResult();
            } else if (request.signInType == 2 && networkTask.success) {
                // The reply's result string is handed to addPeriodAndCheckout.
                addPeriodAndCheckout(((String) networkTask.result));
            } else if (request.signInType == 2 && !networkTask.success) {
                // For styles 6 and 4 the attempt is spent on the reply. With verifyTimes 3, the
                // first two failures show 2 and then 1 left and retry, and the third reaches 0 and
                // uploads a suspend record if validationFailed is "1", otherwise an end record.
                // The return keeps the countdown stopped.
                if ("6".equals(AppConfig.rule.autoVerifyStyle) ||
                        "4".equals(AppConfig.rule.autoVerifyStyle)) {
                    remainingVerifyTimes--;
                    if (remainingVerifyTimes > 0) {
                        Toast.makeText(this, String.format("验证失败:%s，剩余" + remainingVerifyTimes + "次", networkTask.message), Toast.LENGTH_SHORT).show();
                        retryVerify();
                    } else {
                        if ("1".equals(AppConfig.rule.validationFailed)) {
                            uploadSuspendRecordWithPhoto(checkType, faceImageBase64);
                        } else {
                            uploadEndRecordWithPhoto(checkType, faceImageBase64);
                        }
                    }
                    return;
                }
                // For the other styles, attempts were already counted before submit, so a failed
                // save only resumes study.
                Toast.makeText(this, String.format("签退保存失败:%s", networkTask.message), Toast.LENGTH_LONG).show();
                //签退保存失败,自动继续当前课件学习
                prepareAlarm();
                resumeCountdown();
            } else if (request.signInType == 3 && networkTask.success) {
                // The reply's result is read as whole minutes and added to periodMinutes; a
                // non-numeric value throws. Setting baseSeconds to elapsedSeconds re-bases the
                // timer before the next alarm is armed.
                String result = (String) networkTask.result;
                periodMinutes += Integer.parseInt(result);
                Toast.makeText(this, "验证成功", Toast.LENGTH_LONG).show();
                baseSeconds = elapsedSeconds;
                prepareAlarm();
                resumeCountdown();
                timerActive = true;
            } else if (request.signInType == 3 && !networkTask.success) {
                // Same attempt counting as the sign-out failure above, for the random check.
                if ("6".equals(AppConfig.rule.autoVerifyStyle) ||
                        "4".equals(AppConfig.rule.autoVerifyStyle)) {
                    remainingVerifyTimes--;
                    if (remainingVerifyTimes > 0) {
                        Toast.makeText(this, String.format("验证失败:%s，剩余" + remainingVerifyTimes + "次", networkTask.message), Toast.LENGTH_SHORT).show();
                        retryVerify();
                    } else {
                        if ("1".equals(AppConfig.rule.validationFailed)) {
                            uploadSuspendRecordWithPhoto(checkType, faceImageBase64);
                        } else {
                            uploadEndRecordWithPhoto(checkType, faceImageBase64);
                        }
                    }
                    return;
                }
                // A failed random check in other styles lets study continue with the alarm
                // re-armed.
                Toast.makeText(this, String.format("验证失败:%s", networkTask.message), Toast.LENGTH_LONG).show();
                //随机验证失败,自动继续当前课件学习
                prepareAlarm();
                resumeCountdown();
                timerActive = true;
            } else if (request.signInType == 4 && networkTask.success) {
                // Forced sign-out succeeded: the end time is recorded and the returned minutes are
                // added before the limit test.
                refreshEndTime();
                String result = (String) networkTask.result;
                periodMinutes += Integer.parseInt(result);
                long limit = Long.parseLong(!TextUtils.isEmpty(courseware.period) ? courseware.period : "0");
                long gain = Long.parseLong(!TextUtils.isEmpty(courseware.gainPeriod) ? courseware.gainPeriod : "0");
                // Here periodMinutes is multiplied by 60 before it is compared to limit; it is not
                // in the same unit as gain. For example, gain 100, periodMinutes 1 and limit 150
                // gives 160, which reaches the limit and marks the course paused. A limit of 0 means
                // no limit, as at load.
                if (limit != 0 && gain + (periodMinutes * 60) >= limit) {
                    isPaused = true;
                }
                // Posts a follow-up record of type 1 once the forced sign-out is saved.
                uploadRecord(1);
            } else if (request.signInType == 4 && !networkTask.success) {
                // A failed forced sign-out leaves the page, because the session can no longer be
                // closed from here.
                Toast.makeText(this, "强制签退失败,请重新打开课件签到学习", Toast.LENGTH_LONG).show();
                finishWithResult();
            }
        }
        //获取验证图片结果
        if (msg.what == AppConfig.MSG_IMAGE_LOAD) {
            // The code image has arrived. The dialog title follows checkType, which the flow that
            // requested the image has already set.
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
                verifyProgressDialog = null;
            }
            ImageLoadTask networkTask = (ImageLoadTask) msg.obj;
            if (networkTask.success) {
                byte[] image = (byte[]) networkTask.result;
                if (checkType == 1) {
                    actionName = "学习签到";
                } else if (checkType == 3) {
                    actionName = "随机验证";
                } else if (checkType == 2) {
                    actionName = "学习签退";
                }
                showPictureCheckDialog(image, actionName, new RandomPictureCheckDilaog.OnPictureCheckListener() {
                    @Override
                    public void onResult(final int result, String coords) {
                        // Result 0 means the correct picture was chosen. Any other result is treated
                        // as cancel, with the exit depending on checkType.
                        if (result == 0) { //选择正确
                            // Result 0 sends the chosen coords for checking, and the reply arrives
                            // as MSG_VERIFY_CODE.
                            verifyProgressDialog = ProgressDialog.show(WebPageCourseActivity.this, null, "验证图片...",
                                    false, false);
                            checkVerifyCode(coords);
                            // Spent when the answer is submitted, so the failure toast shows what
                            // is left. With verifyTimes 3, the first wrong answer shows 2 left.
                            remainingVerifyTimes--;
                        } else {
                            if (checkType == 1) {
                                onBackPressed();
                            } else if (checkType == 3) {
                                finishWithResult();
                            } else if (checkType == 2) {
                                //取消签退,自动继续当前课件学习
                                prepareAlarm();
                                resumeCountdown();
                            }
                        }
                    }
                });
            } else {
                // Without a code image no check can run, so the page backs out.
                Toast.makeText(this, "获取验证码失败", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
        if (msg.what == AppConfig.MSG_VERIFY_CODE) {
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
                verifyProgressDialog = null;
            }
            VerifyCodeTask task = (VerifyCodeTask) msg.obj;
            // Picture-code failures do not count an attempt here, because it was spent when the
            // answer was submitted. At 0 a suspend or end record is uploaded with whatever
            // faceImageBase64 holds.
            if (!task.success) {
                if (remainingVerifyTimes > 0) {
                    Toast.makeText(this, String.format("验证失败:%s，剩余" + remainingVerifyTimes + "次", task.message), Toast.LENGTH_SHORT).show();
                    retryVerify();
                } else {
                    if ("1".equals(AppConfig.rule.validationFailed)) {
                        uploadSuspendRecordWithPhoto(checkType, faceImageBase64);
                    } else {
                        uploadEndRecordWithPhoto(checkType, faceImageBase64);
                    }
                }
                return;
            }
            // A correct code uploads the record for the current checkType using the code returned
            // by the server.
            uploadRecordWithCode(checkType, task.code);
        }
        if (msg.what == AppConfig.MSG_SIGN_OUT) {
            // Only a sign-out under validationFailed "1" reads the reply. Any other case, and a
            // failed save, backs out of the page.
            if (checkType == 2 && "1".equals(AppConfig.rule.validationFailed)) {
                if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                    verifyProgressDialog.dismiss();
                    verifyProgressDialog = null;
                }
                hideProgress();
                SignInTask networkTask = (SignInTask) msg.obj;
                SignInTask.SignInRequest request = (SignInTask.SignInRequest) networkTask.payload;
                if (request.signInType == 2 && networkTask.success) {
                    // A successful save is treated like a normal sign-out, adding the returned
                    // period and checking out.
                    addPeriodAndCheckout(((String) networkTask.result));
                } else if (request.signInType == 2 && !networkTask.success) {
                    onBackPressed();
                }
            } else
                onBackPressed();
        }
    }

    /**
     * Repeats the current check in the same style without resetting remainingVerifyTimes. Callers
     * must already have counted the failed attempt or handled the limit.
     */
    private void retryVerify() {
        if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {
            verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...",
                    false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1")
                || AppConfig.rule.autoVerifyStyle.equals("4")) {
            // checkType is passed as the dialog code, so a retry reuses the code of the check that
            // failed.
            showFaceCheckDialog(checkType, new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    if (result != 0 && result == 2) {
                        Toast.makeText(WebPageCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                        finishWithResult();
                    }
                }
            });
        } else {
            // The prompt title is actionName, so callers set it before retrying.
            showAlertDialog(actionName, "需要进行人脸验证，开始验证？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_confirm:
                                    startLive(new ResultCallBack() {
                                        @Override
                                        public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                            if (livePicture != null && livePicture.length > 0) {
                                                String imageBase64 = Base64Util.encode(livePicture);
                                                // Spends an attempt before submitting, the same as
                                                // the sign-in capture; style 6's failed upload spends
                                                // it in dispatchMessage instead.
                                                if (!"6".equals(AppConfig.rule.autoVerifyStyle))
                                                    remainingVerifyTimes--;
                                                startVerify(checkType, imageBase64);
                                            }
                                        }
                                    });
                                    break;
                                case R.id.btn_cancel:
                                    //取消验证,自动停止学习
                                    Toast.makeText(WebPageCourseActivity.this, actionName + "取消,自动停止学习", Toast.LENGTH_LONG).show();
                                    finishWithResult();
                                    break;
                            }
                        }
                    });
        }
    }

    @SuppressLint("HandlerLeak")
    Handler faceVerifyHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Shows the recognizing state inside the face dialog for styles 1 and 4, or a
                // progress message for the others.
                case 0x0003:
                    if ("1".equals(AppConfig.rule.autoVerifyStyle) ||
                            "4".equals(AppConfig.rule.autoVerifyStyle)) {
                        if (faceCheckDialog != null)
                            faceCheckDialog.showRecognizing();
                    } else
                        showProgress("正在人脸识别");
                    break;
                case 0x0004:
                    // Any checkType outside 1 to 3 is titled as a sign-out.
                    if (checkType == 1) {
                        actionName = "学习签到";
                    } else if (checkType == 3) {
                        actionName = "随机验证";
                    } else if (checkType == 2) {
                        actionName = "学习签退";
                    } else {
                        actionName = "学习签退";
                    }
                    // No attempt is spent here, because the capture paths count it before
                    // submitting. When none are left, a suspend or end record is posted and the
                    // page backs out.
                    if (remainingVerifyTimes > 0) {
                        Toast.makeText(WebPageCourseActivity.this, (String) msg.obj + "，剩余" + remainingVerifyTimes + "次", Toast.LENGTH_LONG).show();
                        retryVerify();
                    } else {
                        if ("1".equals(AppConfig.rule.validationFailed)) {
                            uploadRecord(checkType);
                        } else {
                            uploadEndRecord(checkType);
                        }
                        onBackPressed();
                    }
                    break;
            }
        }
    };

    /**
     * 随机验证定时到
     */
    @Override
    void onAlarmReceived(Context context, Intent intent) {
        // The random check stops the course timer first, so no time accrues while the user
        // verifies. A successful type 3 reply resumes it.
        courseTimer.cancel();
        timerActive = false;
        try {
            remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
        } catch (Exception e) {
        }
        // checkType 3 tells every later callback that this is a random check, so a cancel leaves
        // the page instead of resuming.
        checkType = 3;
        if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {
            verifyProgressDialog = ProgressDialog.show(this, null, "正在获取验证码...",
                    false, false);
            requestVerifyImage();
        } else if (AppConfig.rule.autoVerifyStyle.equals("1")
                || AppConfig.rule.autoVerifyStyle.equals("4")) {
            showFaceCheckDialogWithTitle(3, "随机验证", new FaceCheckDilaog.FaceCheckResultListener() {
                @Override
                public void onResult(int result) {
                    // Only result 2 leaves the page; other non-zero results are left to the
                    // dialog.
                    if (result != 0 && result == 2) {
                        Toast.makeText(WebPageCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                        finishWithResult();
                    }
                }
            });
        } else {
            showAlertDialog("随机验证", "需要进行人脸验证，开始验证？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_confirm:
                                    startLive(new ResultCallBack() {
                                        @Override
                                        public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                            if (livePicture != null && livePicture.length > 0) {
                                                String imageBase64 = Base64Util.encode(livePicture);
                                                startVerify(3, imageBase64);
                                            }
                                        }
                                    });
                                    break;
                                case R.id.btn_cancel:
                                    //取消验证,自动停止学习
                                    Toast.makeText(WebPageCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
                                    finishWithResult();
                                    break;
                            }
                        }
                    });
        }
        // The alarm is marked inactive after the check is launched, and the type 3 reply re-arms
        // it through prepareAlarm.
        alarmActive = false;
    }

    /**
     * 学习签到定时到提示框
     */
    @Override
    void onAlarmMessage(String message) {
        // After the base handling, shows a one-button notice. Confirming starts a sign-out with
        // isPaused set, so the countdown stays stopped whatever the result.
        super.onAlarmMessage(message);
        MyAlertOneButtonDilaog dialog = new MyAlertOneButtonDilaog();
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_confirm) {
                    stopAlarm();
                    pauseCountdown();
                    isPaused = true;
                    try {
                        remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
                    } catch (Exception e) {
                    }
                    checkType = 2;
                    if (AppConfig.rule.autoVerifyStyle.equals("2") || AppConfig.rule.autoVerifyStyle.equals("3")) {
                        verifyProgressDialog = ProgressDialog.show(WebPageCourseActivity.this, null, "正在获取验证码...",
                                false, false);
                        requestVerifyImage();
                    } else if (AppConfig.rule.autoVerifyStyle.equals("1")
                            || AppConfig.rule.autoVerifyStyle.equals("4")) {
                        // The empty listener ignores every dialog result, so a cancel here leaves
                        // the countdown paused.
                        showFaceCheckDialogWithTitle(2, "学习签退", new FaceCheckDilaog.FaceCheckResultListener() {
                            @Override
                            public void onResult(int result) {
                            }
                        });
                    } else {
                        showAlertDialog("学习签退", "需要进行人脸验证，开始验证？",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only the confirm button has a case here; any other
                                        // button does nothing.
                                        switch (view.getId()) {
                                            case R.id.btn_confirm:
                                                startLive(new ResultCallBack() {
                                                    @Override
                                                    public void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode, byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures) {
                                                        if (livePicture != null && livePicture.length > 0) {
                                                            String imageBase64 = Base64Util.encode(livePicture);
                                                            startVerify(2, imageBase64);//提交人脸上传
                                                        }
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });


                    }
                }
            }
        });
        // The dialog reads its title and text from these two argument keys.
        Bundle bundle = new Bundle();
        bundle.putString("title", "温馨提示");
        bundle.putString("msg", message);
        dialog.setArguments(bundle);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(transaction, "df");
    }

    public class CourseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            // Loading the link in the same view and returning true keeps navigation inside the
            // page rather than handing the link to the system.
            view.loadUrl(url);
            return true;
        }

        //加载资源时调用
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        //开始加载网页时要做的工作
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //打开页面时调用
            loadingController.showLoading();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Passes through to the default handling of an HTTP auth request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        //当html页面被加载完毕后会回调这个函数，load()方法也运行完了
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 加载完成时调用
            loadingController.hide();
        }

        //当访问的页面出现错误时会回调这个函数
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 页面加载出错时调用
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The indicator is hidden on error too, so a failed load does not leave it spinning.
            loadingController.hide();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }

    /**
     * 收到结束事件时关闭页面
     */
    public void onEventMainThread(FinishEvent event) {
        // Finishes directly, without the result that finishWithResult would set.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from holding or notifying the destroyed activity.
        EventBusHolder.getInstance().unregister(this);
    }
}
