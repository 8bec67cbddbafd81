/*
 * Collects feedback text and a contact detail, checks them, and sends them as a FeedbackSubmitTask
 * behind a modal progress dialog. The finished task comes back through handleResponse, which
 * re-posts it to the handler. dispatchMessage then closes the dialog and reports the outcome.
 * After a success, a second, delayed message closes the screen.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;
import unnamed.FeedbackSubmitTask;
import unnamed.NetworkTask;

public class UserSuggestActivity extends BaseActivity {
  
  private ProgressDialog progressDialog;
  
  private MessageHandler<UserSuggestActivity> handler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_suggest);
    initViews();
  }

  private void initViews() {
    handler = new MessageHandler<UserSuggestActivity>(this);
    
    TitleBar titleBar = (TitleBar) findViewById(R.id.user_suggest_titlebar);
    titleBar.configure("用户反馈", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
  
  public void onBtnClick(View v) {
    switch(v.getId()) {
    case R.id.submit: {//提交
      EditText messageView = (EditText) findViewById(R.id.suggest_msg);
      EditText telormailView = (EditText) findViewById(R.id.suggest_telormail);
      String message = messageView.getText().toString();
      String telormail = telormailView.getText().toString();
      // Empty feedback stops here. The contact checks below form one if/else chain, so only one
      // toast shows, and a task starts only when both inputs pass.
      if(TextUtils.isEmpty(message)) {
        Toast.makeText(this, "请输入您的问题或建议", Toast.LENGTH_LONG).show();
        return;
      }
      if(TextUtils.isEmpty(telormail)) {
        Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_LONG).show();
      }else if(!isPhoneNumber(telormail) && !isEmailAddress(telormail)){
        Toast.makeText(this, "错误的邮箱或手机号码,请重新输入",Toast.LENGTH_LONG).show();
      }else{
        // Cannot be cancelled by touch or the back key, so the user waits until dispatchMessage
        // dismisses it.
        progressDialog = ProgressDialog.show(this, null, "正在提交...", false, false);
        FeedbackSubmitTask feedbackSubmitTask = new FeedbackSubmitTask(this);
        // This code becomes msg.what in handleResponse, which is how dispatchMessage recognizes
        // the reply.
        feedbackSubmitTask.requestCode = AppConfig.MSG_FEEDBACK;
        FeedbackSubmitTask.FeedbackRequest request = new FeedbackSubmitTask.FeedbackRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.feedType = "4";
        request.content = message + "," + telormail;
        feedbackSubmitTask.payload = request;
        feedbackSubmitTask.execute();
      }
    }
      break;
    }
  }
  
  @Override
  void dispatchMessage(BaseActivity activity, Message msg) {
    super.dispatchMessage(activity, msg);
    if(msg.what == AppConfig.MSG_FEEDBACK) {//反馈
      if(progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      NetworkTask task = (NetworkTask) msg.obj;
      if(task.success) {
        Toast.makeText(this, "提交成功,感谢您的来信", Toast.LENGTH_SHORT).show();
        // The -1 code is handled below by finish(); the 2000 ms delay keeps the success toast
        // visible before the activity closes.
        handler.sendEmptyMessageDelayed(-1, 2000);
      }else{
        Toast.makeText(this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
      }
    } else if(msg.what == -1) {
      finish();
    }
  }

  @Override
  protected void handleResponse(NetworkTask result) {
    Message msg = new Message();
    msg.what = result.requestCode;
    msg.obj = result;
    handler.sendMessage(msg);
  }
  
  /**
   * 验证是否为手机号码
   * @param number
   * @return true 为手机号码
   */
  public boolean isPhoneNumber(String number) {
    // Only the length is checked, so any 11-character string counts, whatever its characters.
    if(number.length() != 11) {
      return false;
    }else{
      return true;
    }
  }
  /**
   * 验证是否为邮件地址
   * @param mail
   * @return true 为邮件地址
   */
  public boolean isEmailAddress(String mail) {
    String RegEx = "^[a-zA-Z0-9]+([\\_|\\-|\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+([\\_|\\-|\\.]?[a-zA-Z0-9])*\\.[a-zA-Z]{2,3}$";  
    
    Pattern pat = Pattern.compile(RegEx);  //正则表达式
    
    Matcher mat = pat.matcher(mail);
    return mat.matches();
  }
}
