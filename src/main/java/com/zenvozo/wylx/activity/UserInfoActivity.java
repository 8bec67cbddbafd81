/*
 * Shows the student profile held in AppConfig.studentInfo as read-only text, with a face picture
 * and a tappable name. initViews fills every field except the name once, in onCreate. onResume
 * sets the name each time the screen comes to the front, so it is filled on first show and again
 * on return from the name editor. No network request is made, so the response hook is empty.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.AppConfig;
import unnamed.NetworkTask;

/**
 * 学员信息界面
 *
 */
public class UserInfoActivity extends BaseActivity {
  /**
   * Held as a field, unlike the other views, because onResume writes to it after initViews has
   * run.
   */
  private TextView nameView;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_userinfo);
    initViews();
  }

  private void initViews() {
    TitleBar titleBar = (TitleBar) findViewById(R.id.userinfo_titlebar);
    titleBar.configure("学员信息", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    nameView = (TextView) findViewById(R.id.user_name);
    TextView sexView = (TextView) findViewById(R.id.user_sex);
    ImageView picView = (ImageView) findViewById(R.id.iv_userinfo_thumb);
    TextView idView = (TextView) findViewById(R.id.user_id);
    TextView schoolView = (TextView) findViewById(R.id.user_school);
    TextView typeView = (TextView) findViewById(R.id.user_type);
    TextView dateView = (TextView) findViewById(R.id.user_date);
    TextView mobileView = (TextView) findViewById(R.id.user_phone);
    TextView addressView = (TextView) findViewById(R.id.user_area);
    TextView ruleView = (TextView) findViewById(R.id.user_rule);
    TextView emailView = (TextView) findViewById(R.id.user_mail);
    
    // A bitmap already in memory is used before the URL; if neither is set, the image view keeps
    // what the layout gives it.
    if(AppConfig.studentInfo.facePhoto != null){
    	picView.setImageBitmap(AppConfig.studentInfo.facePhoto);
    }else if(!(TextUtils.isEmpty(AppConfig.studentInfo.faceUrl))){
    	// displayImageOptions is an inherited field, not a local. The stub image covers both the
    	// loading period and an empty address, and caching in memory and on disk lets a reopened
    	// screen skip a new download.
    	displayImageOptions = new DisplayImageOptions.Builder()
  		.showStubImage(R.drawable.ic_loading_def)			//正在加载的时候显示的图片
  		.showImageForEmptyUri(R.drawable.ic_loading_def)	//地址为空时显示的图片
  		.cacheInMemory(true)			//是否把图片放到内存中
  		.cacheOnDisc(true)				//是否把图片保存到文件中
  		.build();
    	ImageLoader.getInstance().displayImage(AppConfig.studentInfo.faceUrl, picView,displayImageOptions);
    }
    // Prefixing "" turns each value into a string, so a null field shows as the text "null".
    sexView.setText("" + AppConfig.studentInfo.sex);
    idView.setText("" + AppConfig.studentInfo.idNumber);
    schoolView.setText("" + AppConfig.studentInfo.businessOrgName);
    typeView.setText("" + AppConfig.studentInfo.businessTypeName);
    dateView.setText("" + AppConfig.studentInfo.regDateStr);
    mobileView.setText("" + AppConfig.studentInfo.phone);
    addressView.setText("" + AppConfig.studentInfo.address);
    ruleView.setText("" + getStatusText(AppConfig.studentInfo.status));
    emailView.setText("" + AppConfig.studentInfo.mail);
    // The name is edited in another screen; it shows again on return because onResume rereads
    // AppConfig.studentInfo.name.
    nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UserInfoActivity.this, ModifyNameActivity.class);
        startActivity(intent);
      }
    });
    
  }
  
  @Override
  protected void handleResponse(NetworkTask result) {}

  @Override
  public void onResume() {
    super.onResume();
    nameView.setText("" + AppConfig.studentInfo.name);
  }
  
  /**
   * Maps the status code to a label by exact string match: "1" initialized, "2" study finished,
   * "3" dropped out, "4" studying. Anything else, such as null or " 2" with a space, gives "未知"
   * (unknown); equals is called on the literal, so null never throws.
   */
  private String getStatusText(String value){
    String uservalue = "";
    if("1".equals(value)){
    		uservalue = "初始化";
    }else if("2".equals(value)){
      uservalue = "学习完成";
    }else if("3".equals(value)){
      uservalue = "退学";
    }else if("4".equals(value)){
    	uservalue = "学习中";
    }else{
      uservalue = "未知";
    }
    return uservalue;
  }
}
