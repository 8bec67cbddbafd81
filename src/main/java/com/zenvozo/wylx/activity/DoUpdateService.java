/*
 * Downloads an update from the "url" extra and shows an ongoing notification with a progress bar.
 * When the listener reports state 2, it opens the downloaded file and removes the notification.
 * onStartCommand creates the channel and the first notification, then startDownload either
 * registers a new task with DownloadTaskManager or reattaches the listener to an existing task and
 * starts it. Download callbacks are posted to a Handler created in onStartCommand, so notification
 * work runs on the service's main thread. updateProgress rebuilds the notification under the same
 * id 1 with the new percentage.
 */
package com.zenvozo.wylx.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenvozo.wylx.R;

import unnamed.DeviceUtil;
import unnamed.DownloadListener;
import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;

public class DoUpdateService extends Service {
    /**
     * Set on each start command; startDownload derives the task id from it.
     */
    private String downloadUrl;

    private NotificationManager notificationManager = null;
    /**
     * Null until onStartCommand posts the first notification; progress callbacks that arrive
     * before then are ignored.
     */
    private Notification notification = null;
    private RemoteViews notificationView ;

    private Handler handler;

    private String channelId = "2000";
    private String channelName = "无忧乐行";
    private Notification.Builder notificationBuilder;

    /**
     * Counts progress callbacks since the last notification refresh.
     */
    private int progressCounter;

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onTaskChanged(DownloadTask task) {

        }

        @Override
        public void onProgress(final int downloadedBytes, final int totalBytes, String taskId, final int state) {
            // Posting here needs handler, which onStartCommand assigns before startDownload
            // attaches this listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(notification!=null){
                        // refresh the notification only on every tenth progress callback
                        progressCounter++;
                        if(progressCounter>=10) {
                            // The long multiply avoids int overflow for files larger than about 21
                            // MB; for example, 5,000,000 of 20,000,000 bytes gives 25.
                            int p = (int) (downloadedBytes * 100L / totalBytes);
                            updateProgress(p);
                            progressCounter = 0;
                        }
                        // This check runs on every callback regardless of the counter. It builds
                        // the file path from the download directory plus a fixed name and
                        // extension, opens it, and removes notification 1.
                        if(state==2){
                            String fileName = String.format("%swylx%s", DownloadTaskManager.downloadDir, ".apk");
                            DeviceUtil.displayFile(getApplicationContext(),fileName);
                            notificationManager.cancel(1);
                        }
                    }
                }
            });
        }

        @Override
        public void onComplete(String taskId, String speed) {
        }

        @Override
        public void onError(String taskId, int code, String message) {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadUrl = intent.getStringExtra("url");
        if(TextUtils.isEmpty(downloadUrl)){
            // Nothing to download, so nothing for the system to restart (a sticky restart passes
            // no intent).
            return Service.START_NOT_STICKY;
        }
        // Created after the empty-URL check and before startDownload, on the thread that runs
        // onStartCommand.
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String text = String.format("%s正在下载更新", getText(R.string.app_name));
        notificationView = new RemoteViews(this.getPackageName(),
                R.layout.notification_update_layout);
        notificationView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        notificationView.setTextViewText(R.id.text, text);
        notificationView.setProgressBar(R.id.progress, 100, 1, false);
        // From Android O a notification needs a channel, and IMPORTANCE_MIN with a null sound
        // keeps it quiet. The branch for older versions silences vibration, sound and lights on
        // the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(this, channelId);
            notificationBuilder.setTicker("更新应用").setContentTitle("正在下载").setContentText("无忧乐行正在下载");
        }
        else {
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setTicker("更新应用").setContentTitle("正在下载").setContentText("无忧乐行正在下载");
            notificationBuilder.setVibrate(null);
            notificationBuilder.setVibrate(new long[]{0l});
            notificationBuilder.setSound(null);
            notificationBuilder.setLights(0x00, 0x00, 0x00);
            notificationBuilder.setDefaults(8);
        }
        // Stops repeated notify calls on id 1 from alerting again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setProgress(100, 0, false);
        // The content intent is an empty Intent that names no component, so tapping the
        // notification targets no activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        notification =  notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).build();
        // Assigning the field replaces any flags the builder set; FLAG_NO_CLEAR stops the user
        // from clearing the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, notification);
        startDownload();
        // If the system kills the service, it restarts it with the same URL intent.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Reposts notification 1 with the percentage (0 to 100) as both text and bar value. It
     * recreates the channel with the same id and reuses notificationBuilder, so earlier settings
     * carry over.
     */
    private void updateProgress(int percent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            if(notificationBuilder==null) {
                notificationBuilder = new Notification.Builder(this, channelId);
            }
            notificationBuilder.setTicker("更新应用").setContentTitle("正在下载").setContentText(percent+"%").setProgress(100, percent,false);
        }
        else {
            if(notificationBuilder==null) {
                notificationBuilder = new Notification.Builder(this);
            }
            notificationBuilder.setTicker("更新应用").setContentTitle("正在下载").setContentText(percent+"%").setProgress(100, percent,false);
            notificationBuilder.setVibrate(null);
            notificationBuilder.setVibrate(new long[]{0l});
            notificationBuilder.setSound(null);
            notificationBuilder.setLights(0x00, 0x00, 0x00);
            notificationBuilder.setDefaults(8);
        }
        notificationBuilder.setOnlyAlertOnce(true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        notification =  notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startDownload() {
        // The id comes from a fixed name and the URL, so a restart with the same URL finds the
        // task already registered.
        String taskId = DownloadTask.generateTaskId("wylx", downloadUrl);
        DownloadTask task = DownloadTaskManager.getInstance(getApplicationContext()).findTask(taskId);
        // A new task has its temporary and final files deleted and is handed to the manager
        // without start() being called here; a task that already exists gets the listener and
        // start() below.
        if(task==null) {
            task = new DownloadTask(DoUpdateService.this, "wylx", downloadUrl, ".apk", null, "", 0, null);
            task.deleteTmpFile();
            task.deleteFile();
            task.setListener(downloadListener);
            DownloadTaskManager.getInstance(getApplicationContext()).addTask(task);
            return;
        }
        task.setListener(downloadListener);
        task.start();
    }
}
