/*
 * Settings screen whose rows all share one click listener that dispatches on the clicked view's
 * id. About and help open their activities. The suggestion row needs a login, meaning token, rule
 * and student info are all present; without it the user is sent to the login screen instead.
 * Privacy and agreement rows open fixed web pages through WebActivity.start, the update row runs
 * an UpdateTask, and the online service row opens WebActivity with "url" and "title" extras.
 */
package com.zenvozo.wylx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.AboutActivity;
import com.zenvozo.wylx.activity.AppSystemHelpActivity;
import com.zenvozo.wylx.activity.LoginActivity;
import com.zenvozo.wylx.activity.MainActivity;
import com.zenvozo.wylx.activity.UserSuggestActivity;
import com.zenvozo.wylx.activity.WebActivity;

import unnamed.AppConfig;
import unnamed.UpdateTask;

public class SysSettingsFragment  extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sys_settings, null, true);
		// clickListener is a field initializer, so it is already assigned when onCreateView
		// attaches it to each row.
		rootView.findViewById(R.id.about_us).setOnClickListener(this.clickListener);
		rootView.findViewById(R.id.about_help).setOnClickListener(this.clickListener);
		rootView.findViewById(R.id.about_suggest).setOnClickListener(this.clickListener);
		rootView.findViewById(R.id.about_update).setOnClickListener(this.clickListener);
		rootView.findViewById(R.id.privacy_clause).setOnClickListener(this.clickListener);
		rootView.findViewById(R.id.tv_user_agreement).setOnClickListener(this.clickListener);
		rootView.findViewById(R.id.service_online).setOnClickListener(this.clickListener);
		return rootView;
	}
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			Intent it;
			// An id that matches no branch does nothing.
			if(viewId == R.id.about_us){
				it = new Intent(getActivity(),AboutActivity.class);
				getActivity().startActivity(it);
			} else if(viewId == R.id.about_help){
				it = new Intent(getActivity(),AppSystemHelpActivity.class);
				getActivity().startActivity(it);
			} else if(viewId == R.id.about_suggest){
				// Any one of the three pieces of login state missing counts as logged out.
				if(TextUtils.isEmpty(AppConfig.token)||AppConfig.rule==null||AppConfig.studentInfo==null){
					   // The early return keeps the suggestion screen from opening on top of the
					   // login screen.
					   startActivity(new Intent(getActivity(),LoginActivity.class)); return;
				}
				it = new Intent(getActivity(),UserSuggestActivity.class);
				getActivity().startActivity(it);	
			} else if(viewId == R.id.privacy_clause) {
				WebActivity.start(getActivity(), "http://www.app-docs.example/protocal/wylx.html", "隐私条款");
			} else if(viewId == R.id.tv_user_agreement) {
				WebActivity.start(getActivity(), "http://www.app-docs.example/protocal/user_agreement.html", "用户协议");
			} else if(viewId == R.id.about_update){
				// The cast requires the hosting activity to be MainActivity; any other host throws
				// ClassCastException here.
				UpdateTask task = new UpdateTask((MainActivity)getActivity());
				// The request code tags the task so its completion can be told apart from other
				// update checks.
				task.requestCode = AppConfig.CHECK_UPDATE;
				task.execute();
			} else if(viewId == R.id.service_online){
				//  在线客服
				it = new Intent(getActivity(),WebActivity.class);
				// This row passes the page address and title as bundle extras under "url" and
				// "title" instead of calling WebActivity.start.
				Bundle bundle = new Bundle();
				bundle.putString("url","https://chat.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&source=2");
				bundle.putString("title", "在线客服");
				it.putExtras(bundle);
				getActivity().startActivity(it);	
			}
		}		
	};
}
