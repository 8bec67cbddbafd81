package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.PagerAdapterBase;

/**
 * The app's pager: a ViewPager that pages through the app's own PagerAdapterBase adapters.
 * Setting an adapter reports no page selection; setCurrentItem does.
 */
public class TransformViewPager extends ViewPager {

	public TransformViewPager(Context context) {
		super(context);
	}

	public TransformViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overloads setAdapter rather than overriding it. ViewPager takes only a PagerAdapter, so the
	 * PagerAdapterBase is wrapped in one that forwards each call.
	 */
	public void setAdapter(final PagerAdapterBase adapter) {
		// A new wrapper is made on each call. ViewPager holds only the wrapper, so getAdapter()
		// returns it, not the PagerAdapterBase.
		super.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return adapter.isViewFromObject(view, object);
			}

			@Override
			public void startUpdate(ViewGroup container) {
				adapter.startUpdate(container);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return adapter.instantiateItem(container, position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				adapter.destroyItem(container, position, object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				adapter.setPrimaryItem(container, position, object);
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				adapter.finishUpdate(container);
			}

			@Override
			public int getItemPosition(Object object) {
				return adapter.getItemPosition(object);
			}

			@Override
			public Parcelable saveState() {
				return adapter.saveState();
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
				adapter.restoreState(state, loader);
			}
		});
	}
}
