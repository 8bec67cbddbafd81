/*
 * Static file helpers for the download code: creating, deleting and renaming paths, reading a
 * file's length and measuring free external storage.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class FileUtil {


    public static File createFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // The path must contain "/", since the parent directory is cut at its last one.
            // Missing directories are created first, and a failed createNewFile is only printed
            // while the File is still returned.
            String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // Returns false when nothing exists at the path.
            return file.delete();
        }
        return false;
    }

    public static void renameFile(String oldFilePath, String newFilePath) {
        File file = new File(oldFilePath);
        file.renameTo(new File(newFilePath));
    }

    public static int getFileLength(String filePath) {
        // Gives 0 for a missing path or a directory, so a fresh download starts at byte 0.
        if (!isFile(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        return (int) file.length();
    }

    public static boolean isFile(String fileString) {
        File myFile = new File(fileString);
        if (myFile.isFile()) {
            return true;
        } else {
            return false;
        }

    }

    public static long getAvailableStorage() {
        String state = Environment.getExternalStorageState();
        long sdCardSize = 0;
        File path = null;
        // External storage is measured when it is mounted or when DeviceUtil reports it
        // non-removable. Otherwise 0 is returned, which makes any download with a length header
        // fail the space check.
        if (Environment.MEDIA_MOUNTED.equals(state)
                || !DeviceUtil.isStorageRemovable()) {
            path = Environment.getExternalStorageDirectory();
        } else {
            return 0;
        }
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Free bytes are available blocks times block size.
        sdCardSize = blocks * blockSize;
        return sdCardSize;
    }


}
