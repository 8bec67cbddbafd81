/*
 * Models one download: its id, state, file paths and lengths, plus the DownloadThread that fetches
 * it. The thread reports back through onProgressUpdate, setTotalLength, complete and onFailed.
 * Each of these updates the in-memory info, tells the listener and, except onFailed, writes to
 * DownloadDbHelper. start and pause create and drop the thread, and DownloadTaskManager holds the
 * task in its list until complete or delete removes it.
 */
package unnamed;

import android.content.Context;

public class DownloadTask {
    protected String taskId;
    /**
     * Holds -1 until start() or a restore from the database sets it.
     */
    protected int state = -1;// 0 starting task； 1 pending ,2 completed; 3 paused
    protected int visible = 0;
    /**
     * Set by the manager's network receiver when it pauses a starting task for lack of network, so
     * the task restarts when a network returns; start() clears it.
     */
    private boolean autoResume;
    private DownloadListener listener;
    private DownloadThread thread;
    private Context context;
    protected DownloadInfo info;

    /**
     * Used by DownloadDbHelper.queryTasks, which fills the fields directly.
     */
    protected DownloadTask() {

    }

    public DownloadTask(Context context, String fileName, String fileDownloadUrl, String fileSuffix,
                        String bindRawData, String packageName, int visible, String urlMD5) {
        this.context = context.getApplicationContext();
        // The id is hashed from file name and url, so the same pair always gives the same id.
        this.taskId = HashUtil.hash(fileName + fileDownloadUrl);
        this.visible = visible;

        info = new DownloadInfo();
        info.downloadUrl = fileDownloadUrl;// 下载string地址
        // A null file name becomes the url's hashCode in decimal.
        info.fileName = fileName != null ? fileName : fileDownloadUrl.hashCode() + "";// 文件名
        // Only this path trims the name: dir "d/", name " app " and suffix ".apk" give "d/app.apk"
        // here, but "d/ app .tmp" as the temporary path.
        info.savePath = String.format("%s%s%s", DownloadTaskManager.downloadDir, info.fileName.trim(),
                fileSuffix);// 保存路径
        info.tmpSavePath = String.format("%s%s%s", DownloadTaskManager.downloadDir, info.fileName, ".tmp");// 临时文件路径
        info.bindRawData = bindRawData;
        info.packageName = "package:" + packageName;
    }

    public void start() {
        // A live thread makes this a no-op, so repeated starts do not spawn a second download.
        if (thread != null) {
            return;
        }
        thread = new DownloadThread(this);
        thread.start();
        state = 0;
        setAutoResume(false);
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void pause() {
        if (thread != null) {
            // Disconnecting breaks the thread's blocking read. Because disconnect also nulls the
            // connection, the thread then reports no failure.
            thread.disconnect();
            thread = null;
        }
        // The paused state is written to the database, so a later getInstance restores the task.
        state = 3;
        DownloadDbHelper.getInstance(context).updateTaskState(this);
    }

    /**
     * Persists the downloaded length on every chunk.
     */
    public void onProgressUpdate(int completedBytes, String speed) {
        info.downloadedLength = completedBytes;
        if (listener != null) {
            // The total passed is info.fileLength, which stays 0 until setTotalLength runs.
            listener.onProgress(completedBytes, info.fileLength, taskId, state);

        }
        DownloadDbHelper.getInstance(context).updateDownloadedLength(this);
    }

    public void notifyChanged() {
        if (listener != null)
            listener.onTaskChanged(this);
    }

    public void setTotalLength(int totalLength) {
        info.fileLength = totalLength;
        if (listener != null) {
            listener.onProgress(info.downloadedLength, info.fileLength, taskId, state);
        }
        DownloadDbHelper.getInstance(context).updateTotalLength(this);
    }

    /**
     * Reports completion, with the last speed text, and full length, and leaves the in-memory
     * list. The database row is kept with state 2.
     */
    public void complete(String speed) {
        state = 2;
        if (listener != null) {
            listener.onComplete(taskId, speed);
            // A final progress call with both values equal to the full length.
            listener.onProgress(info.fileLength, info.fileLength, taskId, state);
        }
        DownloadDbHelper.getInstance(context).updateTaskState(this);
        DownloadTaskManager.getInstance(context).removeTask(this);
    }

    /**
     * Drops the thread, so that start() can try again. Error code 2 (not enough storage) deletes
     * the task, but only when a listener is set.
     */
    public void onFailed(int errorCode, String errorMessage) {
        thread = null;
        if (listener != null) {
            // delete() runs before onError, so the listener sees the task already removed.
            if (errorCode == 2) {
                delete();
            }
            listener.onError(taskId, errorCode, errorMessage);
        }
    }

    public void delete() {
        if (thread != null) {
            thread.disconnect();
        }
        // completed
        if (state == 2) {
            deleteFile();
        } else {
            deleteTmpFile();
            DownloadTaskManager.getInstance(context).removeTask(this);
        }

        DownloadDbHelper.getInstance(context).deleteTask(this);
    }

    public void deleteTmpFile() {
        FileUtil.deleteFile(info.tmpSavePath);
    }

    public void deleteFile() {
        FileUtil.deleteFile(info.savePath);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Hashes the url followed by the bound data.
     */
    public static String generateTaskId(String downloadUrl, String bindRawData) {
        return HashUtil.hash(downloadUrl + bindRawData);
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public int getVisible() {
        return visible;
    }

    /**
     * Restored tasks get their context here; every database call in this class uses it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * True from start() until pause() or onFailed() drops the thread; complete() leaves it set.
     */
    public boolean isRunning() {
        return thread != null;
    }

    public static class DownloadInfo {
        // 存放下载任务的信息
        protected String fileName;// 名称
        protected String downloadUrl;// 下载url
        protected int fileLength;// 总长度
        protected int downloadedLength;// 已下载长度
        protected String savePath;// 保存路径
        protected String tmpSavePath;// 缓存保存路径
        protected String packageName;// 包名
        protected String bindRawData;
        protected long createTime;// 添加时间
    }

}
