package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.seldenia.logger.Logg;

public class CountingBitmapDrawable extends BitmapDrawable {

    private int cacheRefCount;
    private int displayRefCount;
    private boolean cached;

    /**
     * Set whether or not this Bitmap is currently used for display and recycle the
     * underlying bitmap if possible.
     *
     * @param inUse whether or not this Bitmap is being displayed.
     */
    public void markInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                displayRefCount++;
                // cached only becomes true on the first display, so a drawable that was never
                // shown is never recycled.
                cached = true;
            } else {
                displayRefCount--;
            }
        }
        // Check to see if recycle() can be called
        recycleIfUnused();
    }

    /**
     * Recycle the underlying Bitmap once it is no longer displayed or cached.
     */
    private synchronized void recycleIfUnused() {
        // Using <= 0 tolerates counts that went negative. The validity check stops a second
        // release from recycling twice.
        if (cacheRefCount <= 0 && displayRefCount <= 0 && cached && hasValidBitmap()) {
            Logg.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
            getBitmap().recycle();
        }
    }

    /**
     * Returns if the underlying Bitmap is currently valid for use.
     *
     * @return true if underlying Bitmap is valid, otherwise false.
     */
    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
