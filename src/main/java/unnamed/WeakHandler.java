/*
 * Handler holding its target only weakly; messages arriving after the target is collected are
 * ignored, others go to onMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    protected WeakReference<T> ref;

    public WeakHandler(T f) {
        ref = new WeakReference<T>(f);
    }

    @Override
    public void handleMessage(Message msg) {
        if (ref.get() == null) {
            return;
        }
        onMessage(ref.get(), msg);
    }

    protected abstract void onMessage(T f, Message msg);

}
