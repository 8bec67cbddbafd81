/*
 * Stand-in for the banner view of the com.youth.banner library (no served version has the members
 * the app calls): a frame that shows the pictures it is given one at a time through the app's
 * image loader, moves on to the next by itself on the main looper while it is on screen, and
 * reports a tap with the position of the picture shown.
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerClickListener;
import unnamed.ImageDisplayer;

public class Banner extends FrameLayout {
    /**
     * How long each picture stays, in milliseconds.
     */
    static final long INTERVAL = 3000;

    private final ImageView image;
    private final List<String> images = new ArrayList<String>();
    private ImageDisplayer loader;
    private BannerClickListener listener;
    private int position;
    private boolean started;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((position + 1) % images.size());
            schedule();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !images.isEmpty()) {
                    listener.onBannerClick(position);
                }
            }
        });
    }

    /**
     * Sets the listener told of taps.
     */
    public Banner setOnBannerListener(BannerClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the pictures (their addresses), shown from the first.
     */
    public Banner setImages(List<String> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    /**
     * Sets the loader that puts a picture into the view.
     */
    public Banner setImageLoader(ImageDisplayer loader) {
        this.loader = loader;
        return this;
    }

    /**
     * Shows the first picture and starts moving on.
     */
    public Banner start() {
        started = true;
        removeCallbacks(next);
        if (!images.isEmpty()) {
            show(0);
            schedule();
        }
        return this;
    }

    private void show(int index) {
        position = index;
        if (loader != null) {
            loader.display(getContext(), images.get(index), image);
        }
    }

    private void schedule() {
        removeCallbacks(next);
        if (started && images.size() > 1 && isAttachedToWindow()) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
