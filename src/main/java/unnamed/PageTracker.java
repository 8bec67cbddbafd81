/*
 * Resizes an activity's content view when the visible window height changes, such as when the soft
 * keyboard opens or closes. attachTo builds an instance and keeps it as the static instance.
 * addLayoutListener must then run after the content view is set; it hooks a global layout listener
 * that calls adjustContentHeight.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class PageTracker {
    private int lastVisibleHeight;
    private View contentView;
    private Activity activity;

    private static PageTracker instance;

    public static PageTracker attachTo(Activity activity) {
        instance = new PageTracker(activity);
        return instance;
    }

    public PageTracker(Activity activity) {
        this.activity = activity;
    }

    private FrameLayout.LayoutParams contentParams;

    public void addLayoutListener() {
        FrameLayout contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        // The content frame must already hold a child, or the observer call throws on null.
        contentView = contentFrame.getChildAt(0);
        ViewTreeObserver treeObserver = contentView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        // Reacts only to changes, so relayouts that keep the same height do nothing.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // With root 1920 and visible 1100, the difference of 820 exceeds 480, so the height
            // becomes 1100; with visible 1860, the gap of 60 is below 480 and the height becomes
            // 1860.
            if (heightDifference > (rootViewHeight / 4)) {
                //软键盘占屏幕高度的25%以上
                contentParams.height = rootViewHeight - heightDifference;
            } else {
                //软键盘收起了
                contentParams.height = rootViewHeight - 60;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }
}
