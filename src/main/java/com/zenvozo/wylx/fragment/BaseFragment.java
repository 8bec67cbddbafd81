/*
 * Base for the app's fragments: it provides helpers that pop up a one-button alert dialog and
 * no-op hooks that subclasses override. MessageHandler hands each message to its owner's
 * handleMessage, so the owner must be a BaseFragment.
 */
package com.zenvozo.wylx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvozo.wylx.dialog.MyAlertOneButtonDilaog;

import unnamed.WeakHandler;

public class BaseFragment extends Fragment {
	/** 显示选项 **/
	public DisplayImageOptions displayOptions;
	private int mode = 0;
	
	/**
	 * The dialog reads "title", "msg" and "confirm" from its arguments. It is shown in a new
	 * transaction on the host activity's fragment manager, so getActivity() must not be null.
	 */
	public void showAlert(String title, String message) {
		MyAlertOneButtonDilaog dialog = new MyAlertOneButtonDilaog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", message);
		args.putString("confirm", "确定");
		dialog.setArguments(args);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		dialog.show(ft, "alertDilaog1");
	}

	public void showWarning(String message) {
		showAlert("温馨提醒", message);
	}

	/**
	 * These are package-private no-ops; subclasses in this package override the ones they need.
	 */
	void handleMessage(BaseFragment fragment, Message msg){}
	void handleActivityResult(int requestCode, int resultCode, Intent data){}
	void handleResult(int flag){}

	/**
	 * Called when the pager that holds this fragment moves to its page.
	 */
	public void onPositionSelected(int position){}

	static class MessageHandler<T> extends WeakHandler<T> {

		public MessageHandler(T owner) {
			super(owner);
		}

		@Override
		public void onMessage(T owner, Message msg) {
			// An owner that is not a BaseFragment throws ClassCastException here.
			BaseFragment fragment = (BaseFragment) owner;
			fragment.handleMessage(fragment, msg);
		}
	}
}
