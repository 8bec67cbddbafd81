/*
 * Prompts for face verification within a limited time window, launches the camera screen on
 * confirm, and reports cancellation through FaceCheckResultListener. A countdown starts when the
 * view is created, lasting as many minutes as AppConfig.rule.verifyValidTime gives, or 1 when
 * there is no rule or the value is blank. On expiry it shows a toast and calls finishWithResult on
 * the host, which must be a BaseCourseActivity. The camera result goes to the host activity, which
 * can then call showRecognizing to switch this dialog to a progress state. The timer pauses in
 * onStop and resumes in onResume.
 */
package com.zenvozo.wylx.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.zenvozo.wylx.activity.BaseCourseActivity;
import com.zenvozo.wylx.activity.CameraActivity;

import unnamed.AppConfig;
import unnamed.ExamCountDownTimer;

public class FaceCheckDilaog extends DialogFragment {

	public interface FaceCheckResultListener {
		public void onResult(int resultCode);
	}

	/**
	 * Read from the "resultCode" argument and used as the request code when CameraActivity is
	 * started.
	 */
	private int requestCode;
	private FaceCheckResultListener resultListener;
	/**
	 * 显示对话框主视图
	 */
	private View dialogView;
	EditText inputCheck;

	private ExamCountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		getDialog().getWindow().setGravity(Gravity.CENTER);
		dialogView = inflater.inflate(R.layout.dialog_random_check, null, true);
		if(getArguments()!=null){
			if(getArguments().containsKey("title")){
				((TextView)dialogView.findViewById(R.id.dialog_title)).setText(getArguments().getString("title"));
			}
		}
		// Unlike the title lookup above, this line requires arguments to be present. A missing
		// "resultCode" key reads as 0.
		requestCode = getArguments().getInt("resultCode");
		
		int minute = 1;// 默认1分钟
		if (AppConfig.rule != null) {
			Log.e("info", "verifyValidTime:"+AppConfig.rule.verifyValidTime);
			// Integer.parseInt throws NumberFormatException for a non-numeric value. For example,
			// "3" gives 3 * 60 * 1000 = 180000 ms, ticking every 1000 ms.
			minute = Integer.parseInt(TextUtils.isEmpty(AppConfig.rule.verifyValidTime) ? "1" : AppConfig.rule.verifyValidTime);
		}
		// onTick is left empty because the countdown is used only to enforce the expiry.
		timer = new ExamCountDownTimer(minute * 60 * 1000, 1000L) {
			@Override
			public void onTick(long millisUntilFinished, int percent) {
			}

			@Override
			public void onFinish() {
				Toast.makeText(getActivity(), "超过验证有效时间,请重新进入课件学习!", Toast.LENGTH_LONG).show();
				((BaseCourseActivity) getActivity()).finishWithResult();
			}
		}.start();
		inputCheck = (EditText) dialogView.findViewById(R.id.input_check);
		// The shared layout's text field is hidden, since this check takes no typed input.
		inputCheck.setVisibility(View.GONE);
		TextView message = (TextView)dialogView.findViewById(R.id.dialog_msg);
		message.setText("需要进行人脸验证，请确保已开启前置摄像头，脸部正对准摄像头，请勿在逆光、平躺、赤裸上身、披肩散发以及遮挡面部等情况下进行验证。");
		// 确认按钮点击事件
		dialogView.findViewById(R.id.btn_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								CameraActivity.class);
						// The camera is started from the activity rather than the fragment, so the
						// result arrives in the activity's onActivityResult with requestCode
						// unchanged. The dialog stays open meanwhile.
						getActivity().startActivityForResult(intent, requestCode);
					}
				});
		dialogView.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The timer is cancelled before code 2 is reported, so a later expiry
						// cannot finish the activity after the user has backed out.
						if (timer != null) {
							timer.cancel();
						}
						resultListener.onResult(2);
						dismiss();
					}
				});
		return dialogView;
	}

	/**
	 * 正在识别中
	 */
	public void showRecognizing() {
		// Must be called after onCreateView, because dialogView is assigned there.
		TextView message = (TextView)dialogView.findViewById(R.id.dialog_msg);
		message.setText("正在进行人脸识别...");
		dialogView.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		dialogView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_probar).setVisibility(View.VISIBLE);
	}
	
	public void setOnFaceCheckResultListener(FaceCheckResultListener listener) {
		resultListener = listener;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pausing here means time spent with the host stopped, for example while CameraActivity is
		// in front, does not count against the window.
		if (timer != null) {
			timer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timer != null) {
			// The timer already runs from onCreateView; pausing first keeps a single tick chain.
			timer.pause();
			timer.resume();
		}
	}
}
