package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.CountingBitmapDrawable;

/**
 * 可回收的ImageView，脱离窗口时移除设置的drawable并回收引用
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	/**
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Clear references to bitmaps
		setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();

		// Call super to set new Drawable
		super.setImageDrawable(drawable);

		// Notify new Drawable that it is being displayed
		notifyDrawable(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		notifyDrawable(previousDrawable, false);
	}

	/**
	 * Notifies the drawable that it's displayed state has changed.
	 */
	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		if (drawable instanceof CountingBitmapDrawable) {
			((CountingBitmapDrawable) drawable).markInUse(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			// Support stacked RecyclableDrawables
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			// Layers are walked recursively so recyclable drawables inside a LayerDrawable are
			// notified too.
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}

}
