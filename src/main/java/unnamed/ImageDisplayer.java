package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one banner picture (the item the banner was given) in the banner's image view.
 */
public abstract class ImageDisplayer {

    public abstract void display(Context context, Object item, ImageView image);
}
