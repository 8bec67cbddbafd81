/*
 * Two-button alert whose title and message come from the "title" and "msg" arguments, which must
 * be set. Confirm and cancel both dismiss the dialog and then pass the tapped View to the single
 * listener from setOnButtonClickListener. That listener must tell the buttons apart from the View
 * it receives.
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

import com.zenvozo.wylx.R;

public class MyAlertDilaog extends DialogFragment {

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

		View dialogView = inflater.inflate(R.layout.dialog_alert, null, true);
		((TextView) dialogView.findViewById(R.id.dialog_title))
				.setText(getArguments().getString("title"));
		((TextView) dialogView.findViewById(R.id.dialog_msg))
				.setText(getArguments().getString("msg"));
		dialogView.findViewById(R.id.btn_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing before the callback means a listener that opens another
						// dialog does so after this one has been dismissed.
						dismiss();
						if (buttonListener != null) {
							buttonListener.onClick(v);
						}
					}
				});
		dialogView.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// With no listener set, cancel behaves exactly like confirm and just
						// closes the dialog.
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
