/*
 * Lets the user choose between student sign-in and guest access to a course passed in the
 * launching Intent; either choice starts the next screen and closes this one.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;

import unnamed.NetworkTask;

public class LoginDialog extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login1);
	}
	public void onBtnClick(View v) {
		Intent nextIntent=null;
		switch (v.getId()){
		case R.id.student_login:
			nextIntent=new Intent(this, LoginActivity.class);
			startActivity(nextIntent);
			finish();
			break;
		case R.id.guest_login:
			CoursewareDto course=(CoursewareDto)this.getIntent().getSerializableExtra("course");
			// Guest access picks the course screen from resType. A video without handouts opens
			// the video screen, a video with handouts the handout screen, and online-practice and
			// web-page types their own screens.
			if(course.resType==CoursewareDto.CourseType.VIDEO&&course.handouts==null)
				nextIntent=new Intent(this,VideoCourseActivity.class);
			else if(course.resType==CoursewareDto.CourseType.VIDEO&&course.handouts!=null)
				nextIntent=new Intent(this,HandoutCourseActivity.class);
			else if(course.resType==CoursewareDto.CourseType.ONLINE_PRACTICE)
				nextIntent=new Intent(this,OnlinePracticeCourseActivity.class);
			else if(course.resType==CoursewareDto.CourseType.WEB_PAGE)
				nextIntent=new Intent(this,WebPageCourseActivity.class);
			
			// The course and the learnstageId extra are passed on unchanged to the chosen screen.
			nextIntent.putExtra("course", course);
			nextIntent.putExtra("learnstageId", this.getIntent().getStringExtra("learnstageId"));
			startActivity(nextIntent);
			finish();
			break;
		}
	}
	@Override
	protected void handleResponse(NetworkTask task) {
		
	}

}
