/*
 * Stand-in for the cloud video SDK's player view (com.baidu.cloud.videoplayer.widget), a renderer
 * that can't be had here. It decodes nothing: a set stream "plays" for DURATION_MS by advancing
 * its position on the main looper, and the listeners are called as a player calls them (prepared
 * and fully buffered on start, completion at the end).
 */
package com.baidu.cloud.videoplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.baidu.cloud.media.player.IMediaPlayer;

public class BDCloudVideoView extends View implements IMediaPlayer {

    /**
     * How long every stream lasts in this stand-in.
     */
    public static final int DURATION_MS = 10 * 60 * 1000;
    private static final int FRAME_MS = 200;

    private static String accessKey;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private String path;
    private boolean prepared;
    private boolean playing;
    private int position;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            position = Math.min(DURATION_MS, position + (int) (now - lastFrame));
            lastFrame = now;
            if (position >= DURATION_MS) {
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion(BDCloudVideoView.this);
                }
            } else {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public BDCloudVideoView(Context context) {
        super(context);
    }

    public static void setAK(String ak) {
        accessKey = ak;
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Streams here never fail, so the error listener is never called.
     */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    /**
     * No info events are reported.
     */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        prepared = false;
        position = 0;
    }

    public void showCacheInfo(boolean show) {
    }

    public void start() {
        if (path == null || playing) {
            return;
        }
        playing = true;
        lastFrame = SystemClock.uptimeMillis();
        if (!prepared) {
            prepared = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(BDCloudVideoView.this);
                    }
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingUpdate(BDCloudVideoView.this, 100);
                    }
                }
            });
        }
        handler.postDelayed(frame, FRAME_MS);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(frame);
    }

    public void stopPlayback() {
        pause();
        prepared = false;
        position = 0;
    }

    public void enterBackground() {
        pause();
    }

    public void release() {
        stopPlayback();
        path = null;
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(DURATION_MS, ms));
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return prepared ? DURATION_MS : 0;
    }

    public boolean isPlaying() {
        return playing;
    }
}
