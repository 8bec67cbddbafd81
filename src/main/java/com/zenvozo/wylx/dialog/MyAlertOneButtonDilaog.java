/*
 * Single-button alert with "title" and "msg" taken from arguments, plus an optional "confirm"
 * label override. An "isCancelble" flag controls whether touching outside closes the dialog.
 * Confirm dismisses the dialog, then forwards the click to the optional listener.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cloudwalk.libproject.util.StringUtil;

import com.zenvozo.wylx.R;

public class MyAlertOneButtonDilaog extends DialogFragment {

	private OnClickListener buttonListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(0x00000000));

		View dialogView = inflater.inflate(R.layout.dialog_alert1, null, true);
		((TextView) dialogView.findViewById(R.id.dialog_title))
				.setText(getArguments().getString("title"));
		TextView message =(TextView) dialogView.findViewById(R.id.dialog_msg);
		TextView confirmButton =(TextView) dialogView.findViewById(R.id.btn_confirm);
		message.setText(getArguments().getString("msg"));
		 // Defaults to true when the key is absent. False only blocks closing by an outside touch;
		 // setCanceledOnTouchOutside does not affect the back key.
		 boolean cancelable =getArguments().getBoolean("isCancelble", true);
		getDialog().setCanceledOnTouchOutside(cancelable);
		// The layout's default button label stays unless StringUtil.isEmpty reports the "confirm"
		// value as non-empty.
		if(!StringUtil.isEmpty(getArguments().getString("confirm"))){
			confirmButton.setText(getArguments().getString("confirm"));
		}
		dialogView.findViewById(R.id.btn_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (buttonListener != null) {
							buttonListener.onClick(v);
						}
					}
				});
		return dialogView;
	}

	public void setOnButtonClickListener(OnClickListener listener) {
		buttonListener = listener;
	}
}
