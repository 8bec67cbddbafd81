/*
 * Shows a centered message dialog whose title and text come from the "title" and "message"
 * arguments, with one button that only dismisses it.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvozo.wylx.R;

public class LoginResultDialog extends DialogFragment{
	
	/**
	 * All three are assigned only when arguments exist, and are not read anywhere else in the
	 * class.
	 */
	TextView titleView ,messageView,confirmButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));  
		getDialog().getWindow().setGravity(Gravity.CENTER);
		
		View dialogView = inflater.inflate(R.layout.dialog_login_result, null, true);
		Bundle bundle =getArguments();
		// Without arguments, the layout is returned as inflated, with its default text and no
		// handler on the confirm button.
		if(bundle != null){
			titleView =(TextView) dialogView.findViewById(R.id.tv_login_dialog_title);
			messageView = (TextView) dialogView.findViewById(R.id.tv_login_dialog_message);
			confirmButton = (TextView) dialogView.findViewById(R.id.btn_login_dialog_confirm);
			titleView.setText(bundle.getString("title"));
			messageView.setText(bundle.getString("message"));
			confirmButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}
		
		return dialogView;
	}
}
