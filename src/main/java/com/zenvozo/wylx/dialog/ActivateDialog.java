/*
 * Collects an activation card number and password in a centered, untitled dialog and reports the
 * outcome through ActivateListener. The host must call setOnActviteListener before either button
 * is tapped, because both handlers call the listener directly. Confirm reports result code 0 with
 * both strings, and only once neither field is empty. Cancel reports code 2 with nulls. An
 * optional "title" argument replaces the layout's title text.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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

public class ActivateDialog extends DialogFragment { 

	/**
	 * Receives resultCode 0 with the entered card number and password on confirm, or 2 with both
	 * values null on cancel.
	 */
	public interface ActivateListener {
		public void onActivate(int resultCode, String cardNo, String pwd);
	}
 
	private EditText  cardNoInput,pwdInput;
	private ActivateListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The alpha-0 color makes the dialog window's own background fully transparent.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));  
		
		getDialog().getWindow().setGravity(Gravity.CENTER);
		View view = inflater.inflate(R.layout.dialog_activate, null, true);
		
		// The title keeps its layout text when there are no arguments or they lack a "title" key.
		if(getArguments()!=null){
			if(getArguments().containsKey("title")){
				((TextView)view.findViewById(R.id.dialog_title)).setText(getArguments().getString("title"));
			}
		}
		cardNoInput = (EditText) view.findViewById(R.id.activate_cardno);
		pwdInput =  (EditText) view.findViewById(R.id.activate_pwd);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must be a BaseActivity; any other host makes this cast throw
				// ClassCastException.
				BaseActivity context = (BaseActivity) getActivity();
				String cardNoStr = cardNoInput.getText().toString();
				String pwdStr = pwdInput.getText().toString();
				// Each empty field shows a toast and returns, leaving the dialog open for
				// correction. The card number is checked first, so card "A1" with an empty
				// password shows only the password toast and fires no callback.
				if(TextUtils.isEmpty(cardNoStr)){
					Toast.makeText(context, "请输入激活卡号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(pwdStr)){
					Toast.makeText(context, "请输入激活密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The listener runs before dismiss, so it sees the result while the dialog is
				// still showing.
				listener.onActivate(0, cardNoStr, pwdStr);
				dismiss();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onActivate(2, null, null);
				ActivateDialog.this.dismiss();
			}
		});
		return view;
	}
 
	public void setOnActviteListener(ActivateListener listener){
		this.listener = listener;
	}
}
