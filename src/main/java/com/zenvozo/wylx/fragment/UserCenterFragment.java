/*
 * User centre screen that shows the student's photo and sends every row click through one
 * listener. Favourites and wrong questions open OnlinePracticeActivity in modes 6 and 7, but only
 * when their local database count is positive. Diagnosis starts a ProgressLoadTask; onTaskDone
 * wraps the finished task in a Message for the handler, and handleMessage opens the diagnosis
 * screen or shows a toast. Logout asks for confirmation, then clears the saved password, global
 * login state and locally saved student and rule data before restarting MainActivity.
 */
package com.zenvozo.wylx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.ClassDiagnosisActivity;
import com.zenvozo.wylx.activity.MainActivity;
import com.zenvozo.wylx.activity.ModifyPwdActivity;
import com.zenvozo.wylx.activity.OnlinePracticeActivity;
import com.zenvozo.wylx.activity.TrainDetailActivity;
import com.zenvozo.wylx.activity.TrainRecordActivity;
import com.zenvozo.wylx.activity.UserInfoActivity;
import com.zenvozo.wylx.bean.ProgressDto;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.StudentInfo;
import com.zenvozo.wylx.dialog.MyAlertDilaog;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.LoginPreferences;
import unnamed.FavoriteDbHelper;
import unnamed.LocalDataReader;
import unnamed.NetworkTask;
import unnamed.ProgressLoadTask;
import unnamed.TaskCallback;
import unnamed.WrongQuestionDbHelper;

public class UserCenterFragment extends BaseFragment implements TaskCallback {
	/**
	 * Assigned in onCreateView; onTaskDone depends on it being set.
	 */
	private MessageHandler<UserCenterFragment> handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		handler = new MessageHandler<UserCenterFragment>(this);
		View rootView = inflater.inflate(R.layout.fragment_user_center, null, true);
		rootView.findViewById(R.id.user_center_favs).setOnClickListener(clickListener);
		rootView.findViewById(R.id.user_modify_psd).setOnClickListener(clickListener);
		rootView.findViewById(R.id.user_center_wrongs).setOnClickListener(clickListener);
		rootView.findViewById(R.id.user_center_learning_records).setOnClickListener(clickListener);
		rootView.findViewById(R.id.user_center_class_diagnosis).setOnClickListener(clickListener);
		rootView.findViewById(R.id.user_center_drive_records).setOnClickListener(clickListener);
		rootView.findViewById(R.id.user_center_info).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_tologinout).setOnClickListener(clickListener);
		ImageView iv  =(ImageView) rootView.findViewById(R.id.user_photo);
		// AppConfig.studentInfo must be non-null when this view is built. A cached bitmap wins
		// over the URL; with neither, the layout's default image stays.
		if(AppConfig.studentInfo.facePhoto!=null) {
			iv.setImageBitmap(AppConfig.studentInfo.facePhoto);
		} else if(!TextUtils.isEmpty(AppConfig.studentInfo.faceUrl)){
			super.displayOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_loading_def)
			.showImageForEmptyUri(R.drawable.ic_loading_def)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader.getInstance().displayImage(AppConfig.studentInfo.faceUrl, iv, super.displayOptions);
		}
		
		return rootView;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			Intent it;
			if(viewId == R.id.user_center_favs){
				// Counting happens on each click, so the check reflects favourites added since the
				// screen opened.
				long sum = FavoriteDbHelper.getInstance(getActivity().getApplicationContext()).countAll();
				// A zero count shows a toast and returns, so an empty practice screen is never
				// opened.
				if(sum<=0) {
					Toast.makeText(getActivity(), "暂未收藏任何题目", Toast.LENGTH_SHORT).show();
					return;
				}
				it = new Intent(getActivity(),OnlinePracticeActivity.class);
				it.putExtra("type", "my_collect");
				it.putExtra("title", "我的收藏");
				it.putExtra("mode", 6);
				startActivity(it);
			} else if(viewId == R.id.user_center_wrongs){
				long sum = WrongQuestionDbHelper.getInstance(getActivity().getApplicationContext()).countAll();
				if(sum<=0){
					Toast.makeText(getActivity(), "暂无错题", Toast.LENGTH_SHORT).show();
					return;
				}
                it = new Intent(getActivity(),OnlinePracticeActivity.class);
				it.putExtra("type", "my_wrongs");
				it.putExtra("title", "错题集");
				it.putExtra("mode", 7);
				startActivity(it);					
			} else if(viewId == R.id.user_center_learning_records){
				it = new Intent(getActivity(),TrainDetailActivity.class);
				startActivity(it);
			} else if(viewId == R.id.user_center_drive_records){
				it = new Intent(getActivity(),TrainRecordActivity.class);
				startActivity(it);				
			} else if(viewId == R.id.user_center_class_diagnosis){
			    // The task reports back to this fragment through the TaskCallback interface, that
			    // is, through onTaskDone.
			    ProgressLoadTask task = new ProgressLoadTask(UserCenterFragment.this);
			    // This request code becomes msg.what in onTaskDone, which is how handleMessage
			    // recognises the result.
			    task.requestCode = AppConfig.diagnosisRequestCode;
			    ProgressLoadTask.ProgressRequest request = new ProgressLoadTask.ProgressRequest();
			    // The request uses the logged-in student's register and rule ids.
			    request.registerId = AppConfig.studentInfo.registerId;
			    request.ruleId = AppConfig.studentInfo.ruleId;
			    task.payload = request;
			    task.execute();
			} else if(viewId == R.id.user_center_info){
				it = new Intent(getActivity(),UserInfoActivity.class);
				startActivity(it);				
			} else if(viewId == R.id.btn_tologinout){
				MyAlertDilaog df = new MyAlertDilaog();
				     // Only the confirm button triggers logout; clicks on any other button of the
				     // dialog do nothing here.
				     df.setOnButtonClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int viewId = v.getId();
							if(viewId == R.id.btn_confirm){
								// The saved password is overwritten with an empty string rather
								// than removed.
								LoginPreferences.setLastUserPwd(getActivity().getApplicationContext(), "");
								AppConfig.token = null;
								AppConfig.rule = null;
								AppConfig.studentInfo = null;
								LocalDataReader.saveStudentInfo(null);
								LocalDataReader.saveRule(null);
								// Finishing this activity and starting MainActivity again rebuilds
								// the main screen with the cleared login state.
								getActivity().finish();
								Intent it = new Intent(getActivity(),MainActivity.class);
								getActivity().startActivity(it);
							}
						}
					});			
				   Bundle bundle = new Bundle();
				   bundle.putString("title", "温馨提示");
				   bundle.putString("msg", "确定注销当前登录用户?");
				   df.setArguments(bundle); 
				   // The child fragment manager ties the dialog to this fragment rather than to
				   // the activity.
				   android.support.v4.app.FragmentManager fm = getChildFragmentManager(); 
				   FragmentTransaction ft = fm.beginTransaction(); 
				   ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
				   // show adds the dialog with tag "df" and commits the transaction.
				   df.show(ft, "df");
			}else if(viewId == R.id.user_modify_psd){
				it = new Intent(getActivity(),ModifyPwdActivity.class);
				startActivity(it);				
			}
		}
	};
	/**
	 * Holds the last diagnosis result; it is replaced on each successful load.
	 */
	private ArrayList<ProgressDto> progressList;

	@Override
	void handleMessage(BaseFragment fragment, Message msg) {
		super.handleMessage(fragment, msg);
		// Messages with any other code get only the base class handling.
		if(msg.what == AppConfig.diagnosisRequestCode){
	          NetworkTask task = (NetworkTask)msg.obj;
				// The `success` flag marks the branch that reads the result; an empty or missing
				// list shows task.message in a toast instead of opening the diagnosis screen.
				if (task.success){
					// Unchecked cast: the task result is assumed to be an ArrayList of
					// ProgressDto.
					progressList = (ArrayList<ProgressDto>)task.result;	
					// Logs the list size, or 0 when the result is null.
					Log.d("UserCenterFragment.cls", "handleMessage: "+(progressList == null ? 0 : progressList.size()));
					// For example, a result of 3 entries opens ClassDiagnosisActivity, while an
					// empty list or null falls to the toast below.
					if (progressList!=null&&progressList.size()>0){
					  Intent it = new Intent(getActivity(),ClassDiagnosisActivity.class);
					  it.putParcelableArrayListExtra("data", progressList);
					  startActivity(it);
					}
					else
						Toast.makeText(getActivity(), task.message, Toast.LENGTH_LONG).show();
						
				}else{
					// A failure message "x" is shown as "查询失败:x".
					Toast.makeText(getActivity(), String.format("查询失败:%s",task.message),Toast.LENGTH_SHORT).show();
				}				
			
		}
	}

	@Override
	public void onTaskDone(NetworkTask task) {
		// The request code becomes the message's what and the task its obj, which is exactly what
		// handleMessage reads back.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		handler.sendMessage(msg);
	}
}
