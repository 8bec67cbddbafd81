/*
 * Common base for the app's activities: records screen metrics into DeviceInfo on each create,
 * receives finished network tasks and shows a reminder dialog. onTaskDone forwards a task to the
 * subclass's handleResponse unless the activity is already destroyed, and MessageHandler lets
 * subclasses send Messages that come back to their dispatchMessage override. The dialog methods
 * show MyAlertSetDilaog with a fixed title and either open this app's system settings on confirm
 * or use the caller's listener.
 */
package com.zenvozo.wylx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.dialog.MyAlertSetDilaog;

import unnamed.DeviceInfo;
import unnamed.NetworkTask;
import unnamed.TaskCallback;
import unnamed.WeakHandler;

public abstract class BaseActivity extends FragmentActivity implements TaskCallback {

	/**
	 * Set in onDestroy so that task results arriving after destruction are dropped in onTaskDone.
	 */
	private boolean destroyed = false;

	public DisplayImageOptions displayImageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDisplayMetrics();
	}

	protected void initDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// These are static fields, so the most recently created activity's values overwrite
		// earlier ones.
		DeviceInfo.density = metrics.density;
		DeviceInfo.screenHeight = metrics.heightPixels;
		DeviceInfo.screenWidth = metrics.widthPixels;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onTaskDone(NetworkTask task) {
		if (destroyed)
			return;

		handleResponse(task);
	}

	protected abstract void handleResponse(NetworkTask task);

	/**
	 * No-op default; subclasses that use MessageHandler override it and branch on message.what.
	 */
	void dispatchMessage(BaseActivity activity, Message message) {
	}

	/**
	 * 将消息转交给所持有 Activity 的 dispatchMessage 处理
	 */
	static class MessageHandler<T> extends WeakHandler<T> {

		public MessageHandler(T t) {
			super(t);
		}

		@Override
		public void onMessage(T object, Message message) {
			// T must be a BaseActivity subclass, or this cast throws ClassCastException.
			BaseActivity activity = (BaseActivity) object;
			activity.dispatchMessage(activity, message);
		}
	}

	public void showMessageDialog(String message) {
		MyAlertSetDilaog myAlertSetDilaog = new MyAlertSetDilaog();
		myAlertSetDilaog.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_confirm:
						openAppSettings(BaseActivity.this);
						break;
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("title", "温馨提醒");
		bundle.putString("msg", message);
		myAlertSetDilaog.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		myAlertSetDilaog.show(transaction, "df");
	}

	public void showMessageDialog(String message, View.OnClickListener onClickListener) {
		MyAlertSetDilaog myAlertSetDilaog = new MyAlertSetDilaog();
		myAlertSetDilaog.setOnButtonClickListener(onClickListener);
		Bundle bundle = new Bundle();
		bundle.putString("title", "温馨提醒");
		bundle.putString("msg", message);
		myAlertSetDilaog.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		myAlertSetDilaog.show(transaction, "df");
	}

	public void openAppSettings(Activity activity) {
		Intent intent = new Intent();
		// Same action as Settings.ACTION_APPLICATION_DETAILS_SETTINGS; the package: URI picks the
		// given activity's package details page.
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
