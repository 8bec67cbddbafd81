/*
 * Stand-in for the face-liveness SDK's builder (cn.cloudwalk.libproject). The SDK drives the
 * device's camera, which can't be had here: the builder keeps its settings (the licence as given,
 * undecoded), starts the app's capture screen, and hands the captured picture the screen delivers
 * to the callback on the main thread.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.cloudwalk.libproject.callback.ResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class Bulider {
    /**
     * The builder of the capture in progress.
     */
    private static Bulider current;

    private String licence;
    private boolean resultPage;
    private ArrayList<Integer> lives;
    private int liveCount;
    private int liveLevel;
    private ResultCallBack callBack;

    public Bulider setLicence(String licence) {
        this.licence = licence;
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        this.resultPage = resultPage;
        return this;
    }

    /**
     * The liveness actions to choose from, how many of them to ask for, and the strictness level.
     */
    public Bulider setLives(ArrayList<Integer> lives, int liveCount, boolean random, boolean prompt, int liveLevel) {
        this.lives = lives;
        this.liveCount = liveCount;
        this.liveLevel = liveLevel;
        return this;
    }

    public Bulider setResultCallBack(ResultCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public Bulider startActivity(Activity activity, Class<?> captureScreen) {
        current = this;
        activity.startActivity(new Intent(activity, captureScreen));
        return this;
    }

    /**
     * Called by the capture screen with the captured JPEG, or null when the capture was given up.
     */
    public static void deliver(final byte[] picture) {
        final Bulider bulider = current;
        current = null;
        if (bulider == null || bulider.callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Liveness is not judged here: any non-empty picture is reported as live and
                // verified with score 1.0, where the SDK would score the face.
                boolean taken = picture != null && picture.length > 0;
                bulider.callBack.result(taken, taken, taken ? "" : "未采集到人脸", taken ? 1.0 : 0.0, taken ? 0 : 1,
                        picture, null, new HashMap<Integer, byte[]>());
            }
        });
    }
}
