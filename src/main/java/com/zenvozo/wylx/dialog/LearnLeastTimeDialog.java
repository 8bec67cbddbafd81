/*
 * Offers two choices and reports them through ChoiceListener: 0 for cancel, 1 for confirm. The
 * listener comes from the constructor or, when none was given, from the host activity in onAttach.
 * Both buttons dismiss the dialog first and then call the listener.
 */
package com.zenvozo.wylx.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zenvozo.wylx.R;

public class LearnLeastTimeDialog extends DialogFragment{
	
	/**
	 * Package-private; null until either the constructor or onAttach sets it.
	 */
	ChoiceListener listener;
	public interface ChoiceListener{
		public void onChoice(int which);
	}
	/**
	 * Used when the system recreates the dialog; the listener is then the host activity.
	 */
	public LearnLeastTimeDialog(){
	}

	public LearnLeastTimeDialog(ChoiceListener listener){
		this.listener =listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A constructor-supplied listener is kept. Only when it is null does the code fall back to
		// the activity, and that cast throws ClassCastException if the activity does not implement
		// ChoiceListener.
		if (listener == null) {
			listener = (ChoiceListener) activity;
		}
	}
	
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
		
		View view = inflater.inflate(R.layout.dialog_learn_least_time ,null,true);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onChoice(0);
			}
		});
		view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onChoice(1);
			}
		});
		return view;
	}
}
