/*
 * Shows a title-less dialog with a title, a message, two buttons and a countdown whose length
 * comes from AppConfig.rule.verifyValidTime, in minutes. onCreateView fills the texts from the
 * "title" and "msg" arguments, wires both buttons and starts the timer. Either button dismisses
 * the dialog, cancels the timer and passes the pressed view on to the listener given to
 * setOnButtonClickListener. If the countdown runs out first, a toast is shown and the host, which
 * must be a BaseCourseActivity, is told to finishWithResult.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.BaseCourseActivity;

import unnamed.AppConfig;

public class MyAlertTimerDilaog extends DialogFragment {
	private View.OnClickListener clickListener;
	private TextView timerText;
	private CountDownTimer countDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A colour int with an alpha byte of 0 is fully transparent, so only the inflated layout's
		// own drawing shows.
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x000000));

		View v = inflater.inflate(R.layout.dialog_alert_timer, null, true);
		((TextView) v.findViewById(R.id.dialog_title)).setText(getArguments()
				.getString("title"));
		((TextView) v.findViewById(R.id.dialog_msg)).setText(getArguments()
				.getString("msg"));

		// Both handlers are identical and the listener receives the clicked view, so it has to
		// check the view id to tell confirm from cancel.
		v.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyAlertTimerDilaog.this.dismiss();
						if (countDownTimer != null)
							countDownTimer.cancel();

						if (clickListener != null)
							clickListener.onClick(v);
					}
				});

		v.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyAlertTimerDilaog.this.dismiss();
						if (countDownTimer != null)
							countDownTimer.cancel();

						if (clickListener != null)
							clickListener.onClick(v);
					}
				});

		timerText = (TextView) v.findViewById(R.id.tv_countertime);
		Log.e("info", "verifyValidTime:"+AppConfig.rule.verifyValidTime);
		// valid time is given in minutes, default one minute
		final int validTime = Integer.parseInt(!TextUtils.isEmpty(AppConfig.rule.verifyValidTime) ? AppConfig.rule.verifyValidTime : "1");
		
		// A non-numeric setting makes Integer.parseInt throw while the view is being built; a
		// setting of "2" gives 2*60*1000 = 120000 ms, ticking once a second.
		countDownTimer = new CountDownTimer(validTime*60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds are truncated, so 119500 ms remaining displays as 119.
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
		return v;
	}

	/**
	 * Set this before a button can be pressed; with no listener the buttons only dismiss the
	 * dialog and cancel the timer.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

}
