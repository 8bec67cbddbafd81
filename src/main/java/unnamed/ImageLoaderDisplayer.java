/*
 * Shows an image by passing the item, cast to String, to the Universal Image Loader singleton; any
 * other item type throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderDisplayer extends ImageDisplayer {

    @Override
    public void display(Context context, Object item, ImageView image) {
        ImageLoader.getInstance().displayImage((String) item, image);
    }
}
