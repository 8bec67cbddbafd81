/*
 * Holds the name TextView of one row, kept in the view's tag.
 */
package unnamed;

import android.widget.TextView;

class VideoViewHolder {
    TextView nameView;
}
