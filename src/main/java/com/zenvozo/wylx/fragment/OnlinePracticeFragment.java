/*
 * Shows a set of practice-category buttons whose view tag holds a title and a type separated by
 * "/"; a tap opens QuestionTypeActivity with those two parts.
 */
package com.zenvozo.wylx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.QuestionTypeActivity;

public class OnlinePracticeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_online_practice, null, true);
		initButtons(mainView);
		return mainView;
	}

	/**
	 * All nine buttons share one listener; what each opens comes from its tag alone.
	 */
	private void initButtons(View mainView) {
		mainView.findViewById(R.id.btn_km01).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_km04).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_jxjy01).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_jxjy02).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_jxjy03).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_jxjy04).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_jxjy05).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_syjy).setOnClickListener(categoryClickListener);
		mainView.findViewById(R.id.btn_mfjy).setOnClickListener(categoryClickListener);
	}
	
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String extra = (String)v.getTag();
			// The tag must be a String with at least one "/": "A/3" gives title "A" and type "3".
			// Without a "/", strs[1] throws ArrayIndexOutOfBoundsException, and any parts after
			// the second are ignored.
			String[] strs = extra.split("/");
			Intent intent = new Intent(getActivity(), QuestionTypeActivity.class);
			intent.putExtra("title", strs[0]); 
			intent.putExtra("type", strs[1]);
			getActivity().startActivity(intent);
		}
	};
}
