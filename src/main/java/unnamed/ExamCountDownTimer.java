/*
 * Counts down on a Handler by posting MSG once per interval, taking the interval off the shared
 * remainingTime and reporting the remaining time and percent elapsed through onTick until
 * onFinish. start queues the first tick one interval ahead; pause drops pending ticks and resume
 * posts one at the front of the queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public abstract class ExamCountDownTimer {
    private long totalTime;
    private final long countdownInterval;

    private long remainingTime;

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            synchronized (ExamCountDownTimer.this) {
                if (msg.what == MSG) {

                    // Example with total 10000 and interval 3000: ticks report 7000 at 30% and
                    // 4000 at 60%; at 1000 the next message is delayed only 1000 with no onTick,
                    // then remainingTime drops to -2000 and onFinish runs.
                    remainingTime -= countdownInterval;
                    if (remainingTime <= 0) {
                        onFinish();
                    } else if (remainingTime < countdownInterval) {
                        sendMessageDelayed(obtainMessage(MSG), remainingTime);
                    } else {
                        int progress = (int) ((totalTime - remainingTime) * 100 / totalTime);
                        onTick(remainingTime, progress);
                        sendMessageDelayed(obtainMessage(MSG), countdownInterval);
                    }
                }
            }
        }

    };

    private static final int MSG = 1;
    private static final int PAUSE_MSG = 2;

    public ExamCountDownTimer(long millisInFuture, long countDownInterval) {
        totalTime = millisInFuture;
        countdownInterval = countDownInterval;
        remainingTime = millisInFuture;
    }

    public final void cancel() {
        handler.removeMessages(MSG);
        handler.removeMessages(PAUSE_MSG);
    }

    public final void resume() {
        handler.removeMessages(PAUSE_MSG);
        // The front-queued MSG is handled at once, so resuming takes one full interval off
        // immediately.
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG));
    }

    public final void pause() {
        handler.removeMessages(MSG);
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(PAUSE_MSG));
    }

    public synchronized final ExamCountDownTimer start() {
        // A timer built with zero or negative time finishes at once without posting anything.
        if (remainingTime <= 0) {
            onFinish();
            return this;
        }
        handler.sendMessageDelayed(handler.obtainMessage(MSG), countdownInterval);
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     * @param progress            progress of time, range from 0 to 100
     */
    public abstract void onTick(long millisUntilFinished, int progress);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
