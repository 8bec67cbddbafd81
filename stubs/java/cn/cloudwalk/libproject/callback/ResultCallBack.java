/*
 * Stand-in for the face-liveness SDK's result callback (cn.cloudwalk.libproject).
 */
package cn.cloudwalk.libproject.callback;

import java.util.HashMap;

public interface ResultCallBack {
    /**
     * Called on the main thread when a capture ends; livePicture is the captured JPEG, or null when
     * nothing was captured.
     */
    void result(boolean isLive, boolean isVerified, String errorMsg, double score, int errorCode,
                byte[] livePicture, byte[] verifyPhoto, HashMap<Integer, byte[]> bestPictures);
}
