/*
 * Runs the startup sequence: privacy consent, then a version check, then an optional automatic
 * login, and finally opens the guide or main screen. The first time, a privacy dialog must be
 * accepted, which stores a read flag; later launches go straight to the update check. Each network
 * task returns through handleResponse as a Message keyed by its request code, and dispatchMessage
 * chains the next step. An update check that fails, is not needed, or is postponed leads to
 * autoLogin. autoLogin either runs a login task or posts a what of 0, which picks the next screen.
 */
package com.zenvozo.wylx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.StudentInfo;

import java.util.List;

import unnamed.AgreementDialog;
import unnamed.AppConfig;
import unnamed.DeviceUtil;
import unnamed.LoginPreferences;
import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;
import unnamed.LocalDataReader;
import unnamed.NetworkTask;
import unnamed.PermissionAction;
import unnamed.PermissionRequest;
import unnamed.StudentLoginTask;
import unnamed.UpdateTask;

public class StartActivity extends BaseActivity {

    private MessageHandler<StartActivity> handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        checkAppState();
    }

    private void checkAppState() {

        // The handler must exist before any task or autoLogin posts to it, so it is created before
        // either branch runs.
        handler = new MessageHandler<>(this);
        if (LoginPreferences.isReadFlag(this)) {
            UpdateTask updateTask = new UpdateTask(this);
            updateTask.requestCode = AppConfig.TASK_CHECK_UPDATE;
            updateTask.execute();
        } else {
            showPrivacyDialog();
        }
    }

    //显示隐私协议
    private void showPrivacyDialog() {
        AgreementDialog agreementDialog = new AgreementDialog(this);
        // Agreeing stores the read flag and starts the same update check a returning user gets;
        // disagreeing closes the app's start screen.
        agreementDialog.setOnClickSelect(new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree(View v) {
                LoginPreferences.setReadFlag(StartActivity.this, true);
                UpdateTask updateTask = new UpdateTask(StartActivity.this);
                updateTask.requestCode = AppConfig.TASK_CHECK_UPDATE;
                updateTask.execute();
            }

            @Override
            public void onDisagree(View v) {
                finish();
            }
        });
        agreementDialog.show();

    }

    private void autoLogin() {

        // A login task runs only when auto-login is enabled and both the stored user name and the
        // password are non-empty; otherwise the empty message 0 skips login entirely.
        if (LoginPreferences.isAutoLogin(getApplicationContext())) {
            String userName = LoginPreferences.getLastUserName(getApplicationContext());
            String pwd = LoginPreferences.getLastUserPwd(getApplicationContext());
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
                handler.sendEmptyMessage(0);
            } else {
                StudentLoginTask loginTask = new StudentLoginTask(this);
                loginTask.requestCode = AppConfig.TASK_STUDENT_LOGIN;
                StudentLoginTask.LoginParams params = new StudentLoginTask.LoginParams();
                params.idNumber = userName;
                params.password = pwd;
                loginTask.payload = params;
                loginTask.execute();
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    void dispatchMessage(BaseActivity context, Message msg) {

        super.dispatchMessage(context, msg);

        // A what of 0 comes from autoLogin's sendEmptyMessage and means no login was attempted.
        // The first-login flag is cleared before opening the guide, so the guide appears only
        // once.
        if (msg.what == 0) {

            if (LoginPreferences.isFirstLogin(getApplicationContext())) {
                LoginPreferences.setFirstLogin(getApplicationContext(), false);
                context.startActivity(new Intent(context, GuideActivity.class));
                finish();
            } else {
                context.startActivity(new Intent(context, MainActivity.class));
                finish();
            }

        } else if (msg.what == AppConfig.TASK_STUDENT_LOGIN) {
            NetworkTask task = (NetworkTask) msg.obj;
            // On success the result is read as StudentInfo and kept
            // in AppConfig, together with its token, for later requests.
            if (task.success) {
                StudentInfo info = (StudentInfo) task.result;
                AppConfig.studentInfo = info;
                if (info != null) {
                    AppConfig.token = info.token;
                    LocalDataReader.saveStudentInfo(info);
                }
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                // A failed login still continues to the main screen, after a toast that shows the
                // task's code and message.
                Toast.makeText(this, String.format("自动登录失败:%d/%s", task.code, task.message), Toast.LENGTH_SHORT).show();
                context.startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        } else if (msg.what == AppConfig.TASK_CHECK_UPDATE) {
            NetworkTask task = (NetworkTask) msg.obj;
            if (task.success) {

                // When the check succeeds, the result is read as UpdateInfo; a failed check falls
                // through to autoLogin as if no update existed.
                handleVersionInfo((UpdateTask.UpdateInfo) task.result);
            } else {
                autoLogin();
            }

        }
    }

    private void handleVersionInfo(UpdateTask.UpdateInfo updateInfo) {

        String version = DeviceUtil.getAppVersionName(getApplicationContext());
        // mustUpdate selects the path. At -1 login proceeds at once. At 0 an optional dialog is
        // offered. At 1 a forced dialog is offered. In both the optional and the forced case, an
        // existing running download for the same URL suppresses the dialog.
        if (updateInfo.mustUpdate == -1) {
            autoLogin();
        } else if (updateInfo.mustUpdate == 0) {
            // The download id comes from a fixed prefix and the update URL, so the same URL finds
            // the task a previous launch may have started.
            String id = DownloadTask.generateTaskId("wylx", updateInfo.url);
            DownloadTask task = DownloadTaskManager.getInstance(getApplicationContext()).findTask(id);
            if (task != null && task.isRunning()) {
                autoLogin();
            } else {
                showUpdateDialog(String.format("当前版本%s,有新版本%s可更新,%s,是否升级?", version, updateInfo.version, updateInfo.content), updateInfo.url, updateInfo.version, false);
            }
        } else if (updateInfo.mustUpdate == 1) {
            String id = DownloadTask.generateTaskId("wylx", updateInfo.url);
            DownloadTask task = DownloadTaskManager.getInstance(getApplicationContext()).findTask(id);
            // During a forced update that is already downloading, only a toast is shown and no
            // login or navigation follows, so the start screen stays up.
            if (task != null && task.isRunning()) {
                // 正在下载
                Toast.makeText(StartActivity.this, "正在下载更新,请等待更新完成", Toast.LENGTH_LONG).show();
            } else {
                showUpdateDialog(String.format("当前版本%s,有新版本%s可更新,%s,是否升级?", version, updateInfo.version, updateInfo.content), updateInfo.url, updateInfo.version, true);
            }
        }
    }

    private void showUpdateDialog(String content, final String url, String version, final boolean mustUpdate) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog can only be left through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle("发现新版本");
        builder.setMessage(content);
        // In forced mode the positive button exits and the negative button upgrades. In optional
        // mode the positive button postpones and goes on to autoLogin, and the negative button
        // upgrades.
        if (mustUpdate) {
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUpdate(url, true);
                }
            });
        } else {
            builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    autoLogin();
                }
            });
            builder.setNegativeButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUpdate(url, false);
                }
            });
        }

        builder.show();
    }

    @Override
    protected void handleResponse(final NetworkTask task) {

        Message m = new Message();
        m.what = task.requestCode;
        m.obj = task;
        handler.sendMessage(m);
    }

    private void startUpdate(final String url, final boolean mustUpdate) {

        // Downloading needs storage access, so both external storage permissions are requested at
        // runtime before the update service is started.
        PermissionRequest.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE").onGranted(new
                                                                      PermissionAction<List<String>>() {
                                                                          @Override
                                                                          public void onAction(List<String> data) {

                                                                              // The download runs in DoUpdateService and gets only
                                                                              // the URL; the toast points the user to the
                                                                              // notification bar.
                                                                              Intent service = new Intent(StartActivity.this, DoUpdateService.class);
                                                                              service.putExtra("url", url);
                                                                              startService(service);
                                                                              Toast.makeText
                                                                                      (StartActivity
                                                                                              .this, "开始更新," +
                                                                                              "通知栏查看下载状态", Toast
                                                                                      .LENGTH_LONG)
                                                                                      .show();
                                                                              // An optional update lets startup continue to login
                                                                              // while downloading; a forced update leaves the user
                                                                              // on this screen.
                                                                              if (!mustUpdate) {
                                                                                  autoLogin();
                                                                              }
                                                                          }
                                                                      }).onDenied(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> data) {

                showMessageDialog("您要为本应用打开【存储】权限，才能下载更新", new
                        View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The confirm button sends the user to the app's settings to grant
                                // storage. Any other button continues to login for an optional
                                // update, or closes the screen for a forced one.
                                if (v.getId() == R
                                        .id.btn_confirm) {
                                    openAppSettings(StartActivity.this);
                                } else {
                                    if
                                            (!mustUpdate) {
                                        autoLogin();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        });
            }
        }).start();
    }
}
