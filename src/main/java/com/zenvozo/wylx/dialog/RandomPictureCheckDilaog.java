/*
 * Shows a picture, decoded from the "data" byte-array argument, as the background of a
 * PictureTagLayout, together with a visible countdown of AppConfig.rule.verifyValidTime minutes.
 * On confirm, the layout's tagged locations are joined into one string and sent with result 0
 * through OnPictureCheckListener. Cancel sends 2 with null coordinates. Both buttons cancel the
 * countdown and dismiss the dialog. If the countdown runs out instead, a toast is shown and the
 * host BaseCourseActivity is told to finishWithResult.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.BaseCourseActivity;
import com.zenvozo.wylx.ui.component.PictureTagLayout;

import java.util.List;

import unnamed.AppConfig;

public class RandomPictureCheckDilaog extends DialogFragment {
	public interface OnPictureCheckListener {
		/**
		 * coords is the underscore-joined location string for result 0 and null for result 2.
		 */
		void onResult(int result, String coords);
	}

	private OnPictureCheckListener resultListener;
	private PictureTagLayout tagLayout;
	private byte[] pictureData;
	private TextView timerText;
	private CountDownTimer countDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
		getDialog().getWindow().setGravity(Gravity.CENTER);
		View v = inflater.inflate(R.layout.dialog_random_chinese_check, null,
				true);
		if (getArguments() != null && getArguments().containsKey("title")) {
			((TextView) v.findViewById(R.id.dialog_title)).setText(getArguments().getString("title"));
		}

		// Without a "data" argument, pictureData stays null and showPicture leaves the layout's
		// background as inflated.
		if (getArguments() != null && getArguments().containsKey("data")) {
			pictureData = getArguments().getByteArray("data");
		}
		
		timerText = (TextView) v.findViewById(R.id.tv_countertime);
		Log.e("info", "verifyValidTime:"+AppConfig.rule.verifyValidTime);
		// valid time is given in minutes, default one minute
		final int validTime = Integer.parseInt(!TextUtils.isEmpty(AppConfig.rule.verifyValidTime) ? AppConfig.rule.verifyValidTime : "1");
		// A setting of "1" gives 60000 ms with a tick each second; timerText is looked up just
		// above because onTick writes to it.
		countDownTimer = new CountDownTimer(validTime*60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				timerText.setText("剩余时间:"
						+ (millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				Toast.makeText(getActivity(), "超过验证有效时间,请重新进入课件学习!", Toast.LENGTH_LONG).show();
				((BaseCourseActivity) getActivity()).finishWithResult();
			}
		};
		countDownTimer.start();
		
		tagLayout = (PictureTagLayout) v.findViewById(R.id.taglayout);
		// This call must come after the tagLayout lookup, since showPicture sets that view's
		// background.
		showPicture(pictureData);
		v.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (countDownTimer != null)
							countDownTimer.cancel();
						List<String> locations = tagLayout.getLocations();
						// Each location gets a trailing underscore, so ["12,30","40,8"] becomes
						// "12,30_40,8_" and an empty list gives "".
						StringBuffer sb = new StringBuffer();
						for (String location : locations) {
							sb.append(location).append("_");
						}
						// The listener is called without a null check, so one has to be set before
						// the user can confirm or cancel.
						resultListener.onResult(0, sb.toString());
						RandomPictureCheckDilaog.this.dismiss();
					}
				});

		v.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (countDownTimer != null)
							countDownTimer.cancel();
						resultListener.onResult(2, null);
						RandomPictureCheckDilaog.this.dismiss();
					}
				});
		return v;
	}
	
	public void setOnCheckResultListener(OnPictureCheckListener resultListener) {
		this.resultListener = resultListener;
	}

	private void showPicture(byte[] data) {
		if(data != null && data.length > 0) {
			// The whole array is decoded, from offset 0 for data.length bytes.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			BitmapDrawable drawable = new BitmapDrawable(bm);
			tagLayout.setBackgroundDrawable(drawable);
		}
	}
}
