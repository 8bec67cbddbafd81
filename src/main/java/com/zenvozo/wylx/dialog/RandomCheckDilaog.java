/*
 * Asks the user to type back a random four-digit code within a time limit taken from
 * AppConfig.rule.verifyValidTime, in minutes. onCreateView starts an ExamCountDownTimer, shows the
 * code and wires the buttons. Confirm reports 0 through the CheckResultListener only when the
 * typed text matches, and cancel reports 2; both cancel the timer and dismiss. When time runs out,
 * a toast is shown and the host BaseCourseActivity is told to finishWithResult. onStop and
 * onResume call pause and resume on the same timer.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.BaseActivity;
import com.zenvozo.wylx.activity.BaseCourseActivity;

import unnamed.AppConfig;
import unnamed.ExamCountDownTimer;

public class RandomCheckDilaog extends DialogFragment {
	/**
	 * This dialog sends 0 after a correct code and 2 after cancel, and no other value.
	 */
	public interface CheckResultListener {
		void onResult(int result);
	}

	private CheckResultListener resultListener;
	private ExamCountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	/**
	 * Assigned on each onCreateView, so a recreated view shows, and expects, a new code.
	 */
	long randomCode;
	EditText inputEditText;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(0x000000));
		getDialog().getWindow().setGravity(Gravity.CENTER);
		View v = inflater.inflate(R.layout.dialog_random_check, null, true);
		if (getArguments() != null && getArguments().containsKey("title")) {
			((TextView) v.findViewById(R.id.dialog_title))
					.setText(getArguments().getString("title"));
		}
		
		Log.e("info", "verifyValidTime:"+AppConfig.rule.verifyValidTime);
		// valid time is given in minutes, default one minute
		final int validTime = Integer.parseInt(!TextUtils.isEmpty(AppConfig.rule.verifyValidTime) ? AppConfig.rule.verifyValidTime : "1");
		// Uses the same minutes-to-milliseconds product as the other dialogs, so "1" or an empty
		// setting gives 60000 ms; onTick is empty, so no remaining time is shown here.
		timer = new ExamCountDownTimer(validTime*60*1000, 1000){
			@Override
			public void onFinish() {
				Toast.makeText(getActivity(), "超过验证有效时间,请重新进入课件学习!", Toast.LENGTH_LONG).show();
				((BaseCourseActivity) getActivity()).finishWithResult();
			}

			@Override
			public void onTick(long millisUntilFinished, int progress) {
				
			}
		}.start();

		// The code shown below is Math.round of a value in [1000, 9999), so it runs from 1000 to
		// 9999 and never has a leading zero; Math.random() = 0.5 gives 5499.5, which rounds to
		// 5500.
		inputEditText = (EditText) v.findViewById(R.id.input_check);
		// four-digit code the user has to type back
		((TextView) v.findViewById(R.id.dialog_msg)).setText(""
				+ (randomCode = Math.round(Math.random() * 8999 + 1000)));

		v.findViewById(R.id.btn_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast assumes the host activity is a BaseActivity.
						BaseActivity activity = (BaseActivity) getActivity();
						String content = inputEditText.getText().toString();
						// Empty input and a mismatch each show a toast and return, leaving the
						// dialog and timer running. The match is an exact string comparison, so "
						// 5500" fails against 5500.
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(activity, "请输入验证码",
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!content.equals("" + randomCode)) {
							Toast.makeText(activity, "输入的验证码错误",
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (timer != null) {
							timer.cancel();
						}
						// resultListener is called without a null check, so
						// setOnCheckResultListener must run before either button can be pressed.
						resultListener.onResult(0);
						RandomCheckDilaog.this.dismiss();
					}
				});

		v.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (timer != null) {
							timer.cancel();
						}
						resultListener.onResult(2);
						RandomCheckDilaog.this.dismiss();
					}
				});

		return v;
	}

	public void setOnCheckResultListener(CheckResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pausing here and resuming in onResume ties the timer's pause and resume hooks to the
		// dialog leaving the screen and coming back.
		if (timer != null) {
			timer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timer != null) {
			timer.resume();
		}
	}
}
