/*
 * Downloads one task's url over HTTP into its temporary file, resuming from the file's current
 * length with a Range header, then renames the file to the final path. It reports to its
 * DownloadTask as it goes: setTotalLength once the length header arrives, onProgressUpdate after
 * every chunk, complete after the rename, and onFailed on errors. DownloadTask.pause and delete
 * stop it by calling disconnect, which breaks the pending read.
 */
package unnamed;

import com.seldenia.logger.Logg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadThread extends Thread {

    /**
     * Counts socket timeouts left before giving up. It is static, so every thread shares it, and
     * each run() resets it to 3.
     */
    static int retryCount = 3;
    private boolean paused = false;
    private DownloadTask task;
    private HttpURLConnection conn;
    /**
     * Set on a non-success response or an exception; run() checks it afterwards.
     */
    private boolean failed;

    public DownloadThread(DownloadTask task) {
        this.task = task;
    }

    public void run() {
        DownloadTask.DownloadInfo fileInfo = task.getInfo();
        retryCount = 3;
        download(fileInfo);
        // Any failure reaches the task, which can then be started again. A pause or delete
        // disconnects first, which is no failure.
        if (failed && conn != null) {
            task.onFailed(1, "下载失败");
        }
    }

    private void download(DownloadTask.DownloadInfo fileInfo) {
        try {
            Logg.i("DownloadThread", "start download:" + fileInfo.downloadUrl + "--" + retryCount);
            URL u = null;
            u = new URL(fileInfo.downloadUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", u.toString());
            conn.setRequestProperty("Charset", "UTF-8");
            // The resume point is the temporary file's size, or 0 if the file is absent; 1000
            // bytes already on disk requests "bytes=1000-".
            int startPos = FileUtil.getFileLength(fileInfo.tmpSavePath);
            fileInfo.downloadedLength = startPos;
            conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Other response codes are logged and count as a failure.
            if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
                // A 200 answer ignored the Range and carries the whole file, so it is written
                // from the start.
                if (conn.getResponseCode() == 200) {
                    startPos = 0;
                    fileInfo.downloadedLength = 0;
                }

                String header = conn.getHeaderField("content-length");
                if (header != null) {

                    // For a 206 answer the header counts only the remaining bytes, so the total is
                    // startPos plus that count: 1000 on disk and 4000 remaining gives 5000.
                    int fileLength = Integer.parseInt(conn.getHeaderField("content-length"));
                    task.setTotalLength(startPos + fileLength);
                    // 检测剩余的storage空间是否足够
                    long spare = FileUtil.getAvailableStorage();
                    // Only the bytes still to fetch are compared with the free space.
                    if (spare < fileLength) {
                        conn.disconnect();
                        task.onFailed(2, "sd卡空间不足");
                        return;
                    }
                }

                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024 * 300];
                File file = FileUtil.createFile(fileInfo.tmpSavePath);
                // "rwd" writes content synchronously to storage. The seek continues after the
                // bytes already on disk, or starts at 0 after a 200.
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.seek(startPos);
                long sampleStart = System.currentTimeMillis();
                int sampleBytes = 0;
                StringBuffer speed = new StringBuffer();
                while (true) {

                    int readBytes = is.read(buffer, 0, buffer.length);
                    if (readBytes == -1) {
                        break;
                    }

                    raf.write(buffer, 0, readBytes);
                    sampleBytes += readBytes;
                    // Speed is measured over samples of at least one second and kept between
                    // samples, so progress calls in the first second pass an empty speed string.
                    if (System.currentTimeMillis() - sampleStart >= 1000) {
                        speed.delete(0, speed.length());
                        speed.append(SpeedFormatter.formatSpeed(sampleBytes, System.currentTimeMillis() - sampleStart));
                        sampleStart = System.currentTimeMillis();
                        sampleBytes = 0;
                    }

                    // onProgressUpdate stores the sum back into downloadedLength, so it
                    // accumulates: 1000 on disk plus reads of 300 and 200 reports 1300, then 1500.
                    task.onProgressUpdate(fileInfo.downloadedLength + readBytes, speed.toString());
                    waitIfPaused();
                }
                raf.close();
                is.close();
                conn.disconnect();
                // The file reaches the final path only after the whole stream has been read.
                FileUtil.renameFile(fileInfo.tmpSavePath, fileInfo.savePath);
                task.complete(speed.toString());
                speed.delete(0, speed.length());
            } else {
                Logg.e("DownloadThread",
                        "download failed with reponseCode of server:" + conn.getResponseCode());
                conn.disconnect();
                failed = true;
            }
        } catch (SocketTimeoutException e) {
            Logg.e("DownloadThread", "", e);
            // Each timeout retries recursively with a new connection, resuming from the file's new
            // length. Starting from 3, there are up to three retries after the first try before
            // the failure is recorded.
            retryCount--;
            if (retryCount >= 0) {
                download(fileInfo);
            } else {
                failed = true;
            }
        } catch (IOException e) {
            Logg.e("DownloadThread", "", e);
            failed = true;

        } catch (Exception e) {
            Logg.e("DownloadThread", "", e);
            failed = true;
        }
    }

    protected void waitIfPaused() {
        if (paused) {
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Nulling the connection tells run() the stop was deliberate, so no failure is reported.
     */
    protected void disconnect() {
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }
}
