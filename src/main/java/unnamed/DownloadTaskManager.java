/*
 * Keeps a process-wide registry of download tasks in a static synchronized list, newest first.
 * getInstance restores unfinished tasks from DownloadDbHelper on first use. addTask puts, starts
 * and records a new task, then broadcasts "state_download_added". DownloadTask removes itself
 * through removeTask on completion or deletion. Once registered for connectivity broadcasts,
 * networkReceiver pauses running work when the network is lost and restarts auto-resume tasks when
 * it returns. getInstance must run before addTask, since addTask uses the context it stores.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.seldenia.logger.Logg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务管理类
 */

public class DownloadTaskManager {
    /**
     * DownloadTask builds its paths from this value at construction, so setDownloadDir only
     * affects tasks created afterwards. File names are appended to it, so it ends with a separator.
     */
    public static String downloadDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";

    /**
     * Static, so every caller and the receiver share the same tasks.
     */
    private static List<DownloadTask> taskList = Collections
            .synchronizedList(new ArrayList<DownloadTask>());
    private static DownloadTaskManager instance;
    /**
     * Set by the first getInstance call; later contexts are ignored.
     */
    private static Context context;

    public static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity changes are handled; other actions are ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logg.d("mark", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    Logg.d("mark", "当前网络名称：" + info.getTypeName());
                    // 网络已连接，恢复自动暂停的下载任务
                    if (taskList != null) {
                        Iterator<DownloadTask> itrTask = taskList.iterator();
                        while (itrTask.hasNext()) {
                            DownloadTask task = itrTask.next();
                            // Only paused tasks flagged for auto-resume restart; tasks paused
                            // without the flag stay paused.
                            if (task.getState() == 3
                                    && task.isAutoResume()) {
                                task.start();
                                task.notifyChanged();
                                Logg.d("mark", "start:" + task.getTaskId());
                            }
                        }
                    }
                } else {// 没有可用网络
                    Logg.d("mark", "没有可用网络");
                    // 暂停进行中和等待中的任务
                    if (taskList != null) {
                        Iterator<DownloadTask> itrTask = taskList.iterator();
                        while (itrTask.hasNext()) {
                            DownloadTask task = itrTask.next();
                            // Starting tasks are paused and then flagged, so they restart when a
                            // network returns. Pending tasks are paused without the flag and stay
                            // paused.
                            if (task.getState() == 0) {
                                Logg.d("mark", task.getState() + ":" + task.getTaskId());
                                task.pause();
                                task.notifyChanged();
                                task.setAutoResume(true);
                            } else if (task.getState() == 1) {
                                Logg.d("mark", task.getState() + ":" + task.getTaskId());
                                task.pause();
                                task.notifyChanged();
                            }
                        }
                    }
                }
            }
        }
    };

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (DownloadTaskManager.context == null) {
            DownloadTaskManager.context = context;
        }
        if (instance == null) {
            // Restores rows in states 0, 1 and 3, in that order, appended to the list. Completed
            // rows (state 2) stay only in the database.
            instance = new DownloadTaskManager();

            // 初始化加载starting、pending、paused状态的task
            instance.addTasks(DownloadDbHelper.getInstance(context).queryTasks(0));
            instance.addTasks(DownloadDbHelper.getInstance(context).queryTasks(1));
            instance.addTasks(DownloadDbHelper.getInstance(context).queryTasks(3));
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        if (taskList == null) {
            taskList = new ArrayList<DownloadTask>();
        }
        // Index 0 keeps the newest task first.
        taskList.add(0, task);
        task.start();
        // The row is inserted after start(), so it records the state 0 that start() set.
        DownloadDbHelper.getInstance(context).insertTask(task);
        // 发送下载列表显示广播
        Intent intent = new Intent("state_download_added");
        context.sendBroadcast(intent);
    }

    public void addTasks(ArrayList<DownloadTask> tasks) {
        if (taskList == null) {
            taskList = new ArrayList<DownloadTask>();
        }
        for (DownloadTask t : tasks) {
            // Every restored task becomes pending (1) whatever its stored state, and gets the
            // shared context. None is started here, so isRunning() stays false until start().
            t.setState(1);
            t.setContext(context);
        }
        taskList.addAll(tasks);
    }

    public DownloadTask findTask(String taskId) {
        Iterator<DownloadTask> itrTask = taskList.iterator();
        while (itrTask.hasNext()) {
            DownloadTask task = itrTask.next();
            // taskId must be non-null; null is returned when no task matches.
            if (taskId.equals(task.getTaskId())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns 1 if any task is in state 0, and 0 otherwise, including for an empty list.
     */
    public int hasStartingTask() {
        if (taskList != null) {
            Iterator<DownloadTask> itrTask = taskList.iterator();
            while (itrTask.hasNext()) {
                DownloadTask task = itrTask.next();
                if (task.getState() == 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * The number of download tasks held.
     */
    public int getSize() {
        return taskList.size();
    }

    public synchronized void removeTask(DownloadTask task) {
        // No-op when the task is not in the list.
        taskList.remove(task);
    }

    public static void setDownloadDir(String dir) {
        downloadDir = dir;
    }

}
