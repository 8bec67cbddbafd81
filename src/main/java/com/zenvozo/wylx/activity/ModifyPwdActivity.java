/*
 * Lets a user change their password: a focus listener on the old-password field compares its text
 * with the password saved by LoginPreferences, and the button handler checks the three fields and
 * sends a ChangePasswordTask. The result comes back through handleResponse, which posts it to the
 * MessageHandler. dispatchMessage then closes the progress dialog and acts on task.success. On
 * success the saved password, token and cached student data and rule are cleared and the screen
 * hands over to LoginActivity; on failure a toast shows task.message.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.StudentInfo;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TitleBar.Mode;

import unnamed.AppConfig;
import unnamed.ChangePasswordTask;
import unnamed.LoginPreferences;
import unnamed.LocalDataReader;
import unnamed.NetworkTask;

/**
 * “修改密码”界面
 */
public class ModifyPwdActivity extends BaseActivity {
	/**
	 * 学号/身份证号
	 */
	private String studentId;
	
	/**
	 * 显示正在处理请求ui
	 */
	private ProgressDialog progressDialog;
	/**
	 * 消息处理器
	 */
	private MessageHandler<ModifyPwdActivity> handler;
	/**
	 * 旧密码编辑框
	 */
	private EditText oldPwdInput;
	
	/**
	 * 新密码编辑框
	 */
	private EditText newPwdInput;
	
	/**
	 * 新密码确认编辑框
	 */
	private EditText confirmPwdInput;
	
	/**
	 * The screen takes an optional "KEY_ID" extra with the student ID; without it, the ID is taken
	 * from AppConfig.studentInfo when the request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modify_pwd);
		
		initViews();
	}
	
	/**
	 * Reads the optional ID extra, creates the handler, sets the back button on the title bar and
	 * looks up the three password inputs.
	 */
	private void initViews() {		
		//获取学号/身份代号
		if (getIntent()!=null && getIntent().getStringExtra("KEY_ID")!=null)  {
			studentId = getIntent().getStringExtra("KEY_ID");
		}
		
		// The handler must exist before onBtnClick can send a task, because handleResponse posts
		// every reply through it.
		handler = new MessageHandler<ModifyPwdActivity>(this);
	
		TitleBar titleBar = (TitleBar) findViewById(R.id.modify_pwd_titlebar);
		titleBar.configure("修改密码", Mode.MODE_BACK, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPwdActivity.this.finish();
			}
		});
		
		oldPwdInput = (EditText) findViewById(R.id.old_pwd);
		newPwdInput = (EditText) findViewById(R.id.new_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.new_pwd_again);
		oldPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when the field loses focus, so it warns once after typing
				// rather than on each keystroke. It only shows a toast; onBtnClick does not repeat
				// this comparison.
				if (hasFocus)
					return;
				
				String pwd = oldPwdInput.getText().toString();
				String savedPwd = LoginPreferences.getLastUserPwd(ModifyPwdActivity.this);
				// A null saved password also gives the mismatch warning, whatever was typed.
				if (savedPwd == null || !savedPwd.equals(pwd)) 
					Toast.makeText(ModifyPwdActivity.this, "您输入的密码和原密码不一致", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Checks run in field order and stop at the first problem: empty old, empty new, empty
	 * confirm, then new differing from confirm. For example, new "abc" with confirm "abd" ends at
	 * the mismatch toast and no request is sent.
	 */
	public void onBtnClick(View view) {
		String oldPwd = oldPwdInput.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String newPwd = newPwdInput.getText().toString();
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String newPwdAgain = confirmPwdInput.getText().toString();
		if (TextUtils.isEmpty(newPwdAgain)) {
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!newPwd.equals(newPwdAgain)) {
			Toast.makeText(this, "您输入的新密码和确认密码不一致", Toast.LENGTH_LONG).show();
			return;
		}
		
		//显示忙ui
		progressDialog = ProgressDialog.show(this, null, "提交请求...", false, false);
		// The dialog just shown cannot be cancelled, so the user waits until dispatchMessage
		// dismisses it.
		ChangePasswordTask task = new ChangePasswordTask(this);
		// dispatchMessage matches this request code against msg.what to recognise the reply.
		task.requestCode = AppConfig.REQ_MODIFY_PWD;
		ChangePasswordTask.ChangePasswordParams params = new ChangePasswordTask.ChangePasswordParams();
		// An ID from the intent wins; otherwise the logged-in student's ID is used, and if neither
		// exists params.id is left unset.
		if (studentId!=null && studentId.length()>0)
			params.id = studentId;
		else if (AppConfig.studentInfo!=null && AppConfig.studentInfo.id!=null)
			params.id = AppConfig.studentInfo.id;
		params.oldPassword = oldPwd;
		// newPwdAgain equals newPwd here, since the mismatch check above returns otherwise.
		params.newPassword = newPwdAgain;
		task.payload = params;
		task.execute();
	}
	
	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		// The base class sees every message first; only the modify-password request code is
		// handled below.
		super.dispatchMessage(activity, msg);
		
		if (msg.what == AppConfig.REQ_MODIFY_PWD) {
			//隐藏忙ui
			if (progressDialog!=null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				// Clearing the reference after dismiss means a later reply finds no dialog to
				// dismiss.
				progressDialog = null;
			}
			
			NetworkTask task = (NetworkTask) msg.obj;
			// A task with success == true is handled as a successful change. The saved password,
			// session state and cached student info and rule are all cleared, so the next step is
			// a fresh login.
			if (task.success) {
				Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
				//清除保存的密码
				LoginPreferences.setLastUserPwd(this, "");
				//清除保存的学员信息
				AppConfig.studentInfo = null;
				AppConfig.token = null;
				AppConfig.studentInfo = null;
				//清除本地保存的rule和studentinfo
				LocalDataReader.saveStudentInfo(null);
				LocalDataReader.saveRule(null);
					
				// finish() only marks the activity to close, so the lines below still run and the
				// login screen replaces this one.
				this.finish();//关闭当前界面
				//跳转到登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			else
				Toast.makeText(this, String.format("密码修改失败%s", task.message), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void handleResponse(NetworkTask task) {
		// The result is passed through the handler so that dispatchMessage does the UI work.
		// msg.what carries the request code stored in task.requestCode.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		
		handler.sendMessage(msg);
	}
}
