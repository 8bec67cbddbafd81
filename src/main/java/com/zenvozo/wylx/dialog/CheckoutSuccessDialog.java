/*
 * Shows a centered summary of a finished training session, built from three optional string
 * arguments: "interval", "length" and "peroid". Each is formatted into its own label. The single
 * back-to-list button forwards its click to the listener set by setOnButtonClickListener. The
 * dialog never dismisses itself, so that listener decides what happens next.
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

public class CheckoutSuccessDialog extends DialogFragment { 

	private OnClickListener clickListener;
 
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
		View view = inflater.inflate(R.layout.dialog_checkout_success, null, true);
		TextView tv_interval = (TextView) view.findViewById(R.id.learned_time_interval);
		TextView tv_length = (TextView) view.findViewById(R.id.learned_time_length);
		TextView tv_peroid = (TextView) view.findViewById(R.id.learned_get_peroid);
		Bundle bundle = getArguments();
		// A missing key leaves that label's layout text in place. A key present with a null value
		// is formatted by String.format as the text "null".
		if(bundle!=null){
			if(bundle.containsKey("interval")){
				tv_interval.setText(String.format("本次培训时间:%s", bundle.getString("interval")));
			}
			if(bundle.containsKey("length")){
				tv_length.setText(String.format("学习时间:%s", bundle.getString("length")));
			}
			if(bundle.containsKey("peroid")){
				tv_peroid.setText(String.format("有效时长:%s", bundle.getString("peroid")));
			}
		}
		view.findViewById(R.id.btn_back_to_list).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the tap does nothing and the dialog stays open.
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		return view;
	}
	
	public void setOnButtonClickListener(OnClickListener listener) {
		clickListener = listener;
	}
}
