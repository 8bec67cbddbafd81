/*
 * Displays one handout image in a zoomable PhotoView, loading it through the shared ImageLoader
 * instance. The handout is read back from the arguments in onCreateView, which starts the load.
 * The listener then either sets loaded and hides the loading indicator, or records the failed URI
 * and shows the error state. onDestroy clears the image from the view.
 */
package com.zenvozo.wylx.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.HandoutCourseActivity;
import com.zenvozo.wylx.bean.HandoutDto;
import com.zenvozo.wylx.ui.component.LoadingController;

import uk.co.senab.photoview.PhotoView;

import unnamed.DeviceUtil;

/**
 * The handout is passed through the constructor and kept in the arguments bundle, so a fragment
 * the system recreates through the no-argument constructor shows it too.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends BaseFragment {

	public PhotoView photoView;
	private LoadingController loadingController;
	private HandoutDto handout;
	private String failedUrl = null;
	private HandoutCourseActivity hostActivity;
	/**
	 * This becomes true only after a non-null bitmap arrives; it is public so a holder can check
	 * whether this page's image is in place.
	 */
	public boolean loaded = false;
	private DisplayImageOptions imageOptions;

	public ImageFragment() {
		this(null);
	}

	public ImageFragment(HandoutDto handout) {
		this.handout = handout;
		Bundle args = new Bundle();
		args.putSerializable("handout", handout);
		setArguments(args);
		// Memory caching is turned on only for Honeycomb or later, while disk caching is on in
		// both branches.
		if (DeviceUtil.isHoneycombOrLater()) {
			imageOptions =  new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		} else {
			imageOptions =  new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisc(true).build();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This replaces the field set in the constructor with the value held in the arguments,
		// which the system restores when it recreates the fragment.
		handout = (HandoutDto) getArguments().getSerializable("handout");
		View view = inflater.inflate(R.layout.fragment_image, null, true);
		photoView = (PhotoView) view.findViewById(R.id.fragment_image);
		loadingController = (LoadingController) view
				.findViewById(R.id.image_loading);
		
		if (getActivity() instanceof HandoutCourseActivity) {
			hostActivity = (HandoutCourseActivity) getActivity();
		}
		// With no handout, nothing is requested and the loading indicator stays as inflated.
		// Otherwise the request address is the fixed base address with handout.url appended
		// directly after its trailing slash.
		if (handout != null) {
			ImageLoader.getInstance().displayImage(String.format("%s%s", "http://www.courseware.example/", handout.url), photoView, imageOptions, loadingListener);
		}    
		return view;
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists by the time
	 * onCreateView passes it to displayImage.
	 */
	SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				loaded = true;
				loadingController.hide();
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
			failedUrl = imageUri;
			loadingController.showError();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This drops the view's reference to the loaded bitmap; photoView is set in onCreateView,
		// so it assumes a view was created.
		photoView.setImageDrawable(null);
	}
}
