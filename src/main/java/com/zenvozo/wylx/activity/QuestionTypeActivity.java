/*
 * Lists practice modes for one question type and opens OnlinePracticeActivity for the chosen mode.
 * The type and title come from the "type" and "title" extras, and each button's tag holds a label
 * and a mode number as "label/mode". Modes 4 and 5 are first checked against the favourites and
 * wrong-question databases, and a type with nothing stored gets a toast instead of the practice
 * screen. The handler and dispatchMessage only pass messages to the base class.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TitleBar.Mode;

import unnamed.FavoriteDbHelper;
import unnamed.NetworkTask;
import unnamed.WrongQuestionDbHelper;

public class QuestionTypeActivity extends BaseActivity {
	private TitleBar titleBar;
	
	/*
	 * 题目类型
	 */
	private String questionType;
	private MessageHandler<QuestionTypeActivity> handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_question_type);
		
		initViews();
	}
	
	private void initViews() {
		handler = new MessageHandler<QuestionTypeActivity>(this);
		
		titleBar = (TitleBar) this.findViewById(R.id.question_type_titlebar);			
		questionType = this.getIntent().getStringExtra("type");
		titleBar.configure(this.getIntent().getStringExtra("title"), Mode.MODE_BACK, new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionTypeActivity.this.finish();
			}
		});		
	}
	
	/**
	 * Views without a tag are ignored. For a tag "Favourites/4", the practice title becomes the
	 * incoming title followed by "Favourites", the mode is 4, and the favourites count is checked
	 * first.
	 */
	public void onBtnClick(View view) {
		if (view.getTag() != null) {
			String tag = (String) view.getTag();
			String[] splits = tag.split("/");

			//收藏夹和错题夹需要预先做检查
			if (Integer.parseInt(splits[1]) == 4) {
				FavoriteDbHelper dbHelper = FavoriteDbHelper.getInstance(this.getApplicationContext());
				// A count of zero or less for this type stops the jump and shows a toast.
				if (dbHelper.countByType(questionType) <= 0) {
					Toast.makeText(this, String.format("%s暂未收藏题目", this.getIntent().getStringExtra("title")), Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (Integer.parseInt(splits[1]) == 5) {
				WrongQuestionDbHelper dbHelper = WrongQuestionDbHelper.getInstance(this.getApplicationContext());
				if (dbHelper.countByType(questionType) <= 0) {
					Toast.makeText(this, String.format("%s暂无错题", this.getIntent().getStringExtra("title")), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			Intent intent=new Intent(this, OnlinePracticeActivity.class);
			intent.putExtra("type", questionType);
			// The incoming type is passed on unchanged; only the title and mode depend on the
			// tapped button.
			intent.putExtra("title", String.format("%s%s", this.getIntent().getStringExtra("title"), splits[0]));
			intent.putExtra("mode", Integer.parseInt(splits[1]));
			startActivity(intent);
		}
	}
	
	@Override
	protected void handleResponse(NetworkTask task) {
		// The message goes to the handler, but dispatchMessage here only passes it on to the base
		// class.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		
		handler.sendMessage(msg);
	}
	
	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity, msg);
			
	}
}
