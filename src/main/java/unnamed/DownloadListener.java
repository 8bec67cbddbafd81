/*
 * Callbacks through which a DownloadTask reports changes, progress, errors and completion speed.
 */
package unnamed;

public interface DownloadListener {
    void onTaskChanged(DownloadTask task);

    void onProgress(int downloadedBytes, int totalBytes, String taskId, int state);

    void onError(String taskId, int errorCode, String errorMessage);

    void onComplete(String taskId, String speed);
}
