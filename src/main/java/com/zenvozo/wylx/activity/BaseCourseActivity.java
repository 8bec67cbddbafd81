/*
 * Abstract base activity for a timed course session: startCountdown runs a 24-hour, one-second
 * timer that counts up, shows the elapsed time, and posts numbered messages to messageHandler,
 * which cancels the timer at the limits, uploads a type-4 record at midnight, or starts a periodic
 * check. Alongside the timer, an AlarmManager alarm armed once per verify interval reaches the
 * subclass's onAlarmReceived through MyAlarmReceiver. onStop cancels that alarm and onResume
 * re-arms it for only the unspent part of the interval. The dialog helpers show the check dialogs
 * and clear timerActive, and the upload helpers send SignInTask requests that all report
 * elapsedSeconds minus baseSeconds.
 */
package com.zenvozo.wylx.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.StringUtil;

import com.zenvozo.wylx.base.AlarmReceiver;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.dialog.CheckoutSuccessDialog;
import com.zenvozo.wylx.dialog.FaceCheckDilaog;
import com.zenvozo.wylx.dialog.MyAlertTimerDilaog;
import com.zenvozo.wylx.dialog.RandomCheckDilaog;
import com.zenvozo.wylx.dialog.RandomPictureCheckDilaog;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.VerifyCodeTask;
import unnamed.ImageLoadTask;
import unnamed.SignInTask;
import unnamed.ExamCountDownTimer;
import unnamed.TimeUtil;
import unnamed.LiveConfig;

public abstract class BaseCourseActivity extends BaseActivity {
    /**
     * This class never assigns these views; a subclass must set all three before startCountdown,
     * since onTick writes them every second.
     */
    TextView secondView;
    TextView minuteView;
    TextView hourView;

    /**
     * Both hold "HH:mm:ss" wall-clock text: startTime is stamped when the countdown starts,
     * endTime by addPeriodAndCheckout, and the checkout dialog joins them as "start-end".
     */
    String startTime;
    String endTime;

    /**
     * Whole seconds since the countdown started, rewritten on every tick; baseSeconds is only
     * reset to 0 here and is subtracted from it in every upload.
     */
    long elapsedSeconds;
    long baseSeconds;
    /**
     * Compared in seconds with elapsedSeconds on each tick; this class never assigns it, so it
     * stays 0 unless a subclass sets it.
     */
    long remainTime;
    /**
     * Elapsed time split on each tick; showCheckoutDialog reuses the last split as the session
     * length.
     */
    long hours;
    long minutes;
    long seconds;
    long totalMinutes;
    /**
     * Credited minutes added up by addPeriodAndCheckout; finishWithResult sets a result only when
     * this is positive.
     */
    int periodMinutes;

    ExamCountDownTimer courseTimer;
    CoursewareDto courseware;
    private ProgressDialog progressDialog;
    private MessageHandler<BaseCourseActivity> messageHandler;
    FaceCheckDilaog faceCheckDialog;

    String videoId;
    String videoTime;
    String learnStageId = "";
    String signInId = "";
    boolean isPaused = false;
    protected boolean timerActive = false;//this flag primarily affect countdown pause & resume
    /**
     * Wall-clock millis from TimeUtil: startTimestamp marks when the current alarm interval began,
     * stopTimestamp when onStop cancelled it, and it is reset to 0 once the alarm is re-armed.
     */
    private long startTimestamp;
    private long stopTimestamp;
    /**
     * Set true on the first scheduleAlarm and never cleared in this class, so it gates the
     * onStop/onResume alarm handling and the receiver from then on.
     */
    boolean alarmActive = false;
    /**
     * Created together on the first scheduleAlarm and reused afterwards, so cancel always gets the
     * same PendingIntent that was set.
     */
    MyAlarmReceiver alarmReceiver;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;

    /**
     * Kept so that a visible alert is dismissed before the next one is shown.
     */
    private MyAlertTimerDilaog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built only when a token is present; otherwise messageHandler stays null.
        if (!TextUtils.isEmpty(AppConfig.token)) {
            // Message codes come from onTick: 0 and 1 cancel the timer and pass a fixed text to
            // onAlarmMessage, 2 cancels it and uploads a type-4 record, and 3 runs the alarm path
            // with null context and intent.
            messageHandler = new MessageHandler<BaseCourseActivity>(this) {
                @Override
                public void onMessage(BaseCourseActivity thisRef, Message msg) {
                    super.onMessage(thisRef, msg);
                    if (msg.what == 0) {
                        if (courseTimer != null) {
                            courseTimer.cancel();
                        }
                        onAlarmMessage("该课件已达到规定学时,请签退");
                    } else if (msg.what == 1) {
                        if (courseTimer != null) {
                            courseTimer.cancel();
                        }
                        onAlarmMessage("已达到当天规定最大学时,请签退");
                    } else if (msg.what == 2) {
                        if (courseTimer != null) {
                            courseTimer.cancel();
                        }
                        uploadRecord(4);
                    } else if (msg.what == 3) {
                        onAlarmReceived(null, null);
                    }
                }
            };


        }
    }

    /**
     * Dismisses and drops any showing progress dialog first, so only one is tracked; the new one
     * is not indeterminate and can be cancelled by the user.
     */
    void showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, msg, false, true);
    }

    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected void handleResponse(NetworkTask task) {

    }

    /**
     * Passes a fixed list of five integer codes and the LiveConfig licence, count and level to the
     * Bulider, then starts LiveStartActivity; the outcome comes back through callBack.
     */
    void startLive(ResultCallBack callBack) {

        ArrayList<Integer> list = new ArrayList<>();
        list.add(1005);
        list.add(1002);
        list.add(1003);
        list.add(1000);
        list.add(1001);


        Bulider builder = new Bulider()
                .setLicence(LiveConfig.encodedToken)
                .isResultPage(true)
                .setLives(list, LiveConfig.liveCount, true, true, LiveConfig.liveLevel)
                .setResultCallBack(callBack);
        builder.startActivity(BaseCourseActivity.this, LiveStartActivity.class);
    }


    /**
     * A visible previous alert is dismissed first; the dialog is not cancellable, so it closes
     * only through listener.
     */
    void showAlertDialog(String title, String msg, View.OnClickListener listener) {
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismiss();
        }
        alertDialog = new MyAlertTimerDilaog();
        alertDialog.setCancelable(false);
        alertDialog.setOnButtonClickListener(listener);
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        // A message containing the fixed phrase tested here is swapped for a longer fixed
        // instruction text; any other message, including empty, is passed as given.
        if (!StringUtil.isEmpty(msg) && msg.contains("需要进行人脸验证")) {
            arguments.putString("msg", "需要进行人脸验证，请确保已开启前置摄像头，脸部正对准摄像头，请勿在逆光、平躺、赤裸上身、披肩散发以及遮挡面部等情况下进行验证。");
        } else {
            arguments.putString("msg", msg);
        }
        alertDialog.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        alertDialog.show(fragmentTransaction, "df");
    }

    /**
     * Every check-dialog helper clears timerActive, so onPause and onResume stop pausing and
     * resuming the countdown; this class never sets it back to true.
     */
    void showCheckinDialog(RandomCheckDilaog.CheckResultListener listener) {
        RandomCheckDilaog dialog = new RandomCheckDilaog();
        dialog.setCancelable(false);
        dialog.setOnCheckResultListener(listener);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(fragmentTransaction, "df");
        timerActive = false;
    }

    /**
     * The image bytes and the title reach the dialog only through its arguments Bundle.
     */
    void showPictureCheckDialog(byte[] data, String title, RandomPictureCheckDilaog.OnPictureCheckListener listener) {
        RandomPictureCheckDilaog dialog = new RandomPictureCheckDilaog();
        dialog.setCancelable(false);
        dialog.setOnCheckResultListener(listener);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putByteArray("data", data);
        dialog.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(fragmentTransaction, "df");
        timerActive = false;
    }

    /**
     * checkType travels under the "resultCode" key; the dialog is kept in faceCheckDialog so that
     * other code can reach it while it is open.
     */
    void showFaceCheckDialog(int checkType, FaceCheckDilaog.FaceCheckResultListener listener) {
        faceCheckDialog = new FaceCheckDilaog();
        faceCheckDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt("resultCode", checkType);
        faceCheckDialog.setArguments(args);
        faceCheckDialog.setOnFaceCheckResultListener(listener);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        faceCheckDialog.show(fragmentTransaction, "df");
        timerActive = false;
    }

    /**
     * Same as showFaceCheckDialog, but it also passes a title.
     */
    void showFaceCheckDialogWithTitle(int checkType, String title, FaceCheckDilaog.FaceCheckResultListener listener) {
        faceCheckDialog = new FaceCheckDilaog();
        faceCheckDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("resultCode", checkType);
        faceCheckDialog.setArguments(args);
        faceCheckDialog.setOnFaceCheckResultListener(listener);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        faceCheckDialog.show(fragmentTransaction, "df");
        timerActive = false;
    }

    /**
     * Stamps endTime, then adds the given minutes, treating empty or null as "0"; non-numeric text
     * throws NumberFormatException. For example, "30" with periodMinutes 15 gives 45 before the
     * checkout dialog opens.
     */
    void addPeriodAndCheckout(String addedMinutes) {
        refreshEndTime();
        int minutes = Integer.parseInt(TextUtils.isEmpty(addedMinutes) ? "0" : addedMinutes);
        periodMinutes += minutes;
        showCheckoutDialog();
    }

    /**
     * Builds the summary from startTime/endTime, the hours/minutes/seconds of the last tick, and
     * periodMinutes split into hours and minutes (75 gives 1 and 15) under the "peroid" key.
     */
    void showCheckoutDialog() {

        CheckoutSuccessDialog dialog = new CheckoutSuccessDialog();
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's only button returns the accumulated credit to the caller and closes
                // the activity.
                finishWithResult();
            }
        });

        Bundle args = new Bundle();
        String interval = String.format("%s-%s", startTime, endTime);
        args.putString("interval", interval);
        String period = String.format("%d小时%d分%d秒", hours, minutes, seconds);
        args.putString("length", period);
        period = String.format("%d小时%d分", periodMinutes / 60, periodMinutes % 60);
        args.putString("peroid", period);
        dialog.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(fragmentTransaction, "csd");
    }

    /**
     * With no credited minutes the activity just finishes with no result set. Otherwise it sets
     * result code 1, adding extras only when courseware.gainPeriod is non-empty: periodMinutes 45
     * and learnedTime "600" give addPeriod 2700 and gainPeriod "3300", both in seconds.
     */
    public void finishWithResult() {
        if (periodMinutes > 0) {
            Intent resultData = new Intent();
            if (!TextUtils.isEmpty(courseware.gainPeriod)) {
                long prevGain = Long.parseLong(TextUtils.isEmpty(courseware.learnedTime) ? "0" : courseware.learnedTime);
                int newGain = periodMinutes * 60;
                resultData.putExtra("addPeriod", newGain);
                resultData.putExtra("gainPeriod", "" + (prevGain + newGain));
            }
            setResult(1, resultData);
        }
        finish();
    }

    /**
     * Upload variants differ only in requestCode, result flag, and photo or code field.
     * Every variant reports valid as elapsedSeconds minus baseSeconds, in seconds.
     */
    void uploadRecord(int signInType) {
        // The sign-in variants use MSG_SIGN_IN and leave result unset.
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_IN;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId = signInId;
        // The value is sent as decimal text, so elapsedSeconds 1800 with baseSeconds 0 gives
        // "1800".
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        // The video id and position are attached only for signInType 2 in every variant.
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();

    }

    /**
     * Sign-out with no photo; it shares MSG_SIGN_OUT with the suspend variants and differs only in
     * result.
     */
    void uploadEndRecord(int signInType) {
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_OUT;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId = signInId;
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        // Result "0" here, while the suspend variants send "1".
        payload.result = "0";
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();

    }

    /**
     * Sign-out request that marks the record as suspended with result "1", without a photo.
     */
    void uploadSuspendRecord(int signInType) {
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_OUT;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId =signInId;
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        payload.result = "1";
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();
    }

    /**
     * Same as uploadSuspendRecord, plus the photo string.
     */
    void uploadSuspendRecordWithPhoto(int signInType, String photo) {
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_OUT;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId = signInId;
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        payload.photo = photo;
        payload.result = "1";
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();
    }

    /**
     * Sign-in under MSG_SIGN_IN that carries a photo and leaves result unset.
     */
    void uploadRecordWithPhoto(int signInType, String photo) {
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_IN;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId = signInId;
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        payload.photo = photo;
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();
    }

    /**
     * Same as uploadEndRecord, plus the photo string.
     */
    void uploadEndRecordWithPhoto(int signInType, String photo) {
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_OUT;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId = signInId;
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        payload.photo = photo;
        payload.result = "0";
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();
    }

    /**
     * Sign-in that carries an integer code instead of a photo.
     */
    void uploadRecordWithCode(int signInType, int code) {
        SignInTask task = new SignInTask(this);
        task.requestCode = AppConfig.MSG_SIGN_IN;
        SignInTask.SignInRequest payload = new SignInTask.SignInRequest();
        payload.registerId = AppConfig.studentInfo.registerId;
        payload.ruleId = AppConfig.studentInfo.ruleId;
        payload.loginIp = "";
        payload.courseId = courseware.id;
        payload.learnStageId = learnStageId;
        payload.signInId = signInId;
        payload.valid = "" + (elapsedSeconds - baseSeconds);
        payload.signInType = signInType;
        payload.code = code;
        if (signInType == 2) {
            payload.videoId = videoId;
            payload.videoTime = videoTime;
        }
        task.payload = payload;
        task.execute();
    }

    /**
     * Requests an image for the picture check, keyed only by the student's ruleId.
     */
    void requestVerifyImage() {
        ImageLoadTask task = new ImageLoadTask(this);
        task.requestCode = AppConfig.MSG_IMAGE_LOAD;
        ImageLoadTask.ImageRequest payload = new ImageLoadTask.ImageRequest();
        payload.ruleId = AppConfig.studentInfo.ruleId;
        task.payload = payload;
        task.execute();
    }

    /**
     * Sends the coordinates text unchanged as the code to be verified.
     */
    void checkVerifyCode(String coords) {
        VerifyCodeTask task = new VerifyCodeTask(this);
        task.requestCode = AppConfig.MSG_VERIFY_CODE;
        VerifyCodeTask.VerifyCodeRequest payload = new VerifyCodeTask.VerifyCodeRequest();
        payload.code = coords;
        task.payload = payload;
        task.execute();
    }

    /**
     * Called by MyAlarmReceiver with the broadcast's context and intent, and by handler message 3
     * with both null, so implementations must accept nulls.
     */
    abstract void onAlarmReceived(Context context, Intent intent);

    /**
     * Only cancels the pending alarm; the message is not used here.
     */
    void onAlarmMessage(String message) {
        stopAlarm();

    }


    /**
     * Cancels any earlier timer, zeroes the counters, stamps startTime and arms a full alarm
     * interval before counting up for at most 24 hours in one-second ticks.
     */
    void startCountdown() {
        if (courseTimer != null) {
            courseTimer.cancel();
            courseTimer = null;
        }
        baseSeconds = 0;
        elapsedSeconds = 0;
        refreshStartTime();
        prepareAlarm();
        courseTimer = new ExamCountDownTimer(24 * 3600 * 1000,
                1000) {

            @Override
            public void onTick(long millisUntilFinished, int percent) {
                // The timer counts down, so elapsed time is the full span minus what remains:
                // 3,725,000 ms elapsed gives hours 1, minutes 62-60=2 and seconds 3725-3600-120=5,
                // shown as "01", "02", "05".
                long finishedMillis = (24 * 3600 * 1000 - millisUntilFinished);
                elapsedSeconds = finishedMillis / 1000;
                hours = finishedMillis / (3600 * 1000);
                minutes = finishedMillis / (60 * 1000) - hours * 60;
                seconds = finishedMillis / 1000 - hours * 3600 - minutes * 60;

                hourView.setText(String.format(hours < 10 ? "0%d" : "%d", hours));
                minuteView.setText(String.format(minutes < 10 ? "0%d" : "%d", minutes));
                secondView.setText(String.format(seconds < 10 ? "0%d" : "%d", seconds));


                totalMinutes = finishedMillis / (60 * 1000);
                // Previously gained seconds plus this session's, checked against
                // courseware.period; non-numeric text in either field throws
                // NumberFormatException.
                long totalTime = elapsedSeconds
                        + Long.parseLong(TextUtils.isEmpty(courseware.gainPeriod) ? "0"
                        : courseware.gainPeriod);
                long maxTime = Long.parseLong(TextUtils.isEmpty(courseware.period) ? "0"
                        : courseware.period);
                // remainHours and remainTime are compared against seconds, not hours.
                if (elapsedSeconds >= courseware.remainHours) {
                    // Once the threshold is reached this message is sent again on every later
                    // tick.
                    messageHandler.sendEmptyMessage(0);
                }
                if (elapsedSeconds >= remainTime) {
                    messageHandler.sendEmptyMessage(1);
                }
                // Midnight is detected only when a tick falls within the wall-clock second
                // 00:00:00.
                Calendar now = Calendar.getInstance();
                int currentHour = now.get(Calendar.HOUR_OF_DAY);
                int currentMinute = now.get(Calendar.MINUTE);
                int currentSecond = now.get(Calendar.SECOND);
                if (currentHour == 0 && currentMinute == 0 && currentSecond == 0) {
                    messageHandler.sendEmptyMessage(2);
                }
                // Verify interval in minutes, 5 when the rule leaves it empty; the same value also
                // sets the alarm interval.
                int interval = Integer.parseInt(!TextUtils.isEmpty(AppConfig.rule.autoVerifyInterval) ? AppConfig.rule.autoVerifyInterval
                        : "5");
                // periodic verification on every full interval of minutes
                if (!(currentHour == 0 && currentMinute == 0 && currentSecond == 0) && elapsedSeconds < remainTime
                        && totalTime < maxTime) {
                    // Fires on whole-minute boundaries of elapsed time: with interval 5, elapsed
                    // 00:10:00 gives totalMinutes 10, 10 % 5 == 0 and seconds 0, so message 3 is
                    // sent.
                    if (totalMinutes > 0 && totalMinutes % interval == 0 && seconds == 0) {
                        messageHandler.sendEmptyMessage(3);
                    }
                }


            }

            @Override
            public void onFinish() {
                // Reached only after the full 24 hours have run.
                finish();
            }
        };
        courseTimer.start();

    }

    /**
     * Both helpers do nothing when no countdown has been started.
     */
    void pauseCountdown() {
        if (courseTimer != null) {
            courseTimer.pause();
        }
    }

    void resumeCountdown() {
        if (courseTimer != null) {
            courseTimer.pause();
            courseTimer.resume();
        }
    }

    /**
     * Arms the random check: after autoVerifyInterval minutes the alarm reaches alarmReceiver
     * through AlarmReceiver's com.weier.wylx.alarm.alarm broadcast.
     */
    void prepareAlarm() {
        // Zero elapsed arms a full interval from now.
        scheduleAlarm(0);
    }

    /**
     * Schedules the alarm for what is left of the interval when elapsed of it has already passed.
     */
    private void scheduleAlarm(long elapsed) {
        // Setup happens once per activity: the receiver stays registered until onDestroy, and on
        // Android 13+ it is registered not exported, so other apps cannot deliver to it.
        if (alarmReceiver == null) {
            alarmReceiver = new MyAlarmReceiver();
            alarmReceiver.activity = this;
            IntentFilter filter = new IntentFilter("com.weier.wylx.alarm.alarm");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(alarmReceiver, filter);
            }
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent targets AlarmReceiver explicitly with request code 0 and is
            // immutable.
            alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        }
        int interval = Integer.parseInt(!TextUtils.isEmpty(AppConfig.rule.autoVerifyInterval) ? AppConfig.rule.autoVerifyInterval
                : "5");
        // Backdating by elapsed lets a later onStop measure the whole interval used so far. With a
        // 5-minute interval and a stop after 2 minutes, the alarm is re-armed 180,000 ms ahead.
        startTimestamp = TimeUtil.currentTimeMillis() - elapsed;
        // ELAPSED_REALTIME_WAKEUP follows time since boot, so wall-clock changes do not move the
        // alarm; setting it again replaces any alarm pending for the same PendingIntent. If
        // elapsed already exceeds the interval, the trigger time is in the past and the alarm
        // fires at once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 60 * 1000L - elapsed, alarmIntent);
        alarmActive = true;
    }

    /**
     * alarmActive is left set, so the receiver still forwards and onResume can re-arm.
     */
    void stopAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    void refreshStartTime() {
        startTime = TimeUtil.formatCurrentTime("HH:mm:ss");
    }

    void refreshEndTime() {
        endTime = TimeUtil.formatCurrentTime("HH:mm:ss");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses while timerActive is set; after any check dialog is shown the countdown
        // keeps running in the background.
        if (timerActive) {
            pauseCountdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timerActive) {
            resumeCountdown();
        }
        if (alarmActive) {
            // Before any onStop, stopTimestamp is 0, so the difference is negative and nothing is
            // re-armed.
            onResumeSessionElapsed(stopTimestamp - startTimestamp);
        }
    }

    /**
     * The alarm was cancelled in onStop after elapsed of the interval had passed; the time spent
     * stopped does not count, so it is re-armed for the rest. A resume without a stop passes a
     * negative value and leaves the running alarm alone.
     */
    void onResumeSessionElapsed(long elapsed) {
        // The stop timestamp is cleared after re-arming, so a later resume without a stop passes a
        // negative value again.
        if (elapsed >= 0) {
            scheduleAlarm(elapsed);
            stopTimestamp = 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the alarm is cancelled here; the countdown is paused, and only while timerActive is
        // set, by onPause.
        if (alarmActive) {
            Log.e("info", "onStop stopAlaram");
            stopAlarm();
            stopTimestamp = TimeUtil.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (courseTimer != null) {
            courseTimer.cancel();
            courseTimer = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; such exceptions are swallowed so teardown can go on.
        try {
            if (alarmReceiver != null) {
                unregisterReceiver(alarmReceiver);
            }
            if (alarmManager != null && alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through finishWithResult, so the credited time is returned as it would be
        // from the checkout dialog.
        finishWithResult();
    }

    /**
     * Registered at runtime by scheduleAlarm, which sets activity right after creating it.
     */
    public class MyAlarmReceiver extends BroadcastReceiver {
        BaseCourseActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The clock's tick may already have started this interval's check.
            if (activity.alarmActive) {
                activity.onAlarmReceived(context, intent);
            }
        }

    }


}
