/*
 * Drives student sign-in in two network rounds. A button press validates the inputs and runs a
 * registration query. That result, like the later login result, returns through handleResponse as
 * a Message whose what is the task's request code, and dispatchMessage branches on that code. The
 * query then either opens a registration picker, logs in straight away, or offers an area list
 * whose choice triggers the login. The userName and password fields carry the submitted
 * credentials across these asynchronous steps, so each login request reuses them, and a successful
 * login stores them with the student info before the main screen opens.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.AreaDto;
import com.zenvozo.wylx.bean.RegDto;
import com.zenvozo.wylx.bean.StudentInfo;
import com.zenvozo.wylx.dialog.LoginResultDialog;
import com.zenvozo.wylx.dialog.MyAlertOneButtonDilaog;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.LoginPreferences;
import unnamed.EventBusHolder;
import unnamed.ColorClickableSpan;
import unnamed.LocalDataReader;
import unnamed.NetworkTask;
import unnamed.QueryRegTask;
import unnamed.RefreshEvent;
import unnamed.StudentLoginTask;

/**
 * 前台学员登录界面
 */
public class LoginActivity extends BaseActivity {

	private EditText nameInput, pwdInput;
	private ProgressDialog progressDialog;
	private ListView areaListView;
	private RelativeLayout areaLayout;
	private AreaAdapter areaAdapter;
	/**
	 * Backs AreaAdapter; it is filled only when the registration query fails and returns areas.
	 */
	List<AreaDto> areaList;
	/**
	 * Hold the values from the last press of the login button; every login request and the success
	 * handler read them from here.
	 */
	private String userName,password;
	private TextView forgetPwdView;
	private MessageHandler<LoginActivity> handler;
	/**
	 * The row tapped in the area list; its area is null for the appended other-areas row, and then
	 * requestLogin sends no area.
	 */
	private AreaDto selectedArea;
	private CheckBox agreementCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		// Created before any request can start, because handleResponse posts every task result to
		// it.
		handler = new MessageHandler<LoginActivity>(this);
		areaLayout = (RelativeLayout) findViewById(R.id.lay_area);
		areaListView = (ListView) findViewById(R.id.lv_area);
		forgetPwdView = (TextView) findViewById(R.id.tv_login_findpwd);
		agreementCheck = (CheckBox) findViewById(R.id.checkbox_agreement);
		areaList = new ArrayList<>();
		areaAdapter = new AreaAdapter();
		areaListView.setAdapter(areaAdapter);
		// 标题栏设置
		TitleBar titleBar = (TitleBar) this.findViewById(R.id.login_titlebar);
		titleBar.configure("学员登录", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		CheckBox autoLoginCheck=(CheckBox)findViewById(R.id.auto_login);
		// The checkbox starts from the stored preference; its state is read again and saved only
		// after a successful login.
		autoLoginCheck.setChecked(LoginPreferences.isAutoLogin(getApplicationContext()));
		
		// 输入框设置
		nameInput = (EditText) findViewById(R.id.login_name);

		// Restores the last saved user name, which was stored in its upper-cased form.
		if (!TextUtils.isEmpty(LoginPreferences.getLastUserName(getApplicationContext()))) {
			nameInput.setText(LoginPreferences.getLastUserName(getApplicationContext()));
		}
		pwdInput = (EditText) findViewById(R.id.login_pwd);
		forgetPwdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The password field is emptied, so the user types it again after returning from
				// the recovery screen.
				pwdInput.setText("");
				LoginActivity.this.startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
			}
		});
		
		TextView user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
		String userAgreementText = getString(R.string.login_agreement);
		SpannableString userAgreement = new SpannableString(userAgreementText);
		ColorClickableSpan  agreementSpan = new ColorClickableSpan("#3399fe");
		agreementSpan.setOnClickListener(new ColorClickableSpan.ClickCallback(){

			@Override
			public void onTextClick(String tag) {
				WebActivity.start(LoginActivity.this, "http://www.app-site.example/protocal/user_agreement.html", "用户协议");
			}});
		ColorClickableSpan  privacySpan = new ColorClickableSpan("#3399fe");
		privacySpan.setOnClickListener(new ColorClickableSpan.ClickCallback(){

			@Override
			public void onTextClick(String tag) {
				WebActivity.start(LoginActivity.this, "http://www.app-site.example/protocal/wylx.html", "隐私条款");
			}});
		// Each label, brackets included, is six characters long, hence the +6 end. Both labels
		// must occur in the resource text, since indexOf returns -1 for a missing one.
		userAgreement.setSpan(agreementSpan, userAgreementText.indexOf("《用户协议》"), userAgreementText.indexOf("《用户协议》") + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		userAgreement.setSpan(privacySpan, userAgreementText.indexOf("《隐私条款》"), userAgreementText.indexOf("《隐私条款》") + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		user_agreement.setText(userAgreement);
		// Without LinkMovementMethod the clickable spans would not receive taps.
		user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Only the login button is handled. The checks run in the order name, password, agreement, and
	 * the first failure shows a toast and stops before any request.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {

		case R.id.btn_tologin:// 登陆
			this.userName = nameInput.getText().toString();
			if (TextUtils.isEmpty(this.userName)) {
				Toast.makeText(this, "账户不能为空,请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}

			this.password = pwdInput.getText().toString();
			if (TextUtils.isEmpty(this.password)) {
				Toast.makeText(this, "密码不能为空,请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!agreementCheck.isChecked()){
				Toast.makeText(this, "请 先勾选同意用户协议和隐私条款", Toast.LENGTH_SHORT).show();
				return;
			}
			// Upper-cased before sending and before it is later saved, so "ab12x" is sent and
			// stored as "AB12X".
			this.userName = this.userName.toUpperCase();
			this.progressDialog = ProgressDialog.show(this, null, "获取培训类型...", false,
					false);
			QueryRegTask task = new QueryRegTask(this);
			// This request code routes the reply to the QUERY_REG_LIST branch of dispatchMessage.
			task.requestCode = AppConfig.QUERY_REG_LIST;
			QueryRegTask.QueryParams payload = new QueryRegTask.QueryParams();
			payload.idNumber = this.userName;
			payload.password = this.password;
			task.payload = payload;
			task.execute();
			break;

		}
	}

	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity,msg);
		if (msg.what == AppConfig.LOGIN) {
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
				final NetworkTask task = (NetworkTask) msg.obj;
				// On success the auto-login flag, password and user name are saved. The returned
				// StudentInfo becomes the shared session and its token the shared token, then
				// MainActivity opens with CLEAR_TOP and a RefreshEvent is posted.
				if(task.success){
					CheckBox autoLoginCheck=(CheckBox)this.findViewById(R.id.auto_login);
					LoginPreferences.setAutoLogin(getApplicationContext(),autoLoginCheck.isChecked());
					//记住密码
					LoginPreferences.setLastUserPwd(getApplicationContext(),this.password);
					LoginPreferences.setLastUserName(getApplicationContext(),this.userName);
					
					Log.d("TAG", "handleMessage: "+task.result);
					
					AppConfig.studentInfo = (StudentInfo)task.result;
					// With a null result the token and the stored info are left untouched, but
					// MainActivity still opens.
					if(AppConfig.studentInfo != null){
						AppConfig.token = AppConfig.studentInfo.token;
						LocalDataReader.saveStudentInfo(AppConfig.studentInfo);
					}
					Intent intent=new Intent(LoginActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("state","loginSuccess");
					startActivity(intent);
					EventBusHolder.getInstance().post(new RefreshEvent());
				}else {
					// Code 420006 shows an alert whose button opens ModifyPwdActivity; the return
					// skips the generic failure dialog.
					if(task.code == 420006){
						showAlertDialog(String.format("%d:%s", task.code, task.message), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// stuId stays empty unless the failed task still carries a
								// StudentInfo with an id. The password is saved before the screen
								// opens.
								String stuId = "";
								if(task.result != null){
									StudentInfo info = (StudentInfo) task.result;
									if (info != null && info.id != null)
										stuId = info.id;
								}
								LoginPreferences.setLastUserPwd(getApplicationContext(),LoginActivity.this.password);
								Intent intent = new Intent(LoginActivity.this, ModifyPwdActivity.class);
								intent.putExtra("KEY_ID",stuId);
								startActivity(intent);
							}

						});
						return;
					}
					// The text has the form code:message, so code 500 with message "error" shows
					// "500:error".
					showLoginFailure(String.format("%d:%s", task.code, task.message));
				}
		}
		if (msg.what == AppConfig.QUERY_REG_LIST) {
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
				final NetworkTask queryTask = (NetworkTask) msg.obj;
				if(queryTask.success){
					List<RegDto> regList = (List<RegDto>) queryTask.result;
					// With more than one registration, for example three, a picker opens as
					// request 1 and its answer arrives in onActivityResult. With null or none, the
					// login runs without a stuCode; with exactly one, that entry's stucode is
					// sent.
					if(regList != null && regList.size() > 1){
						Intent intent = new Intent(LoginActivity.this, RegListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("reglist",(Serializable) regList);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}else{
						LoginActivity.this.progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录...", false, false);
						StudentLoginTask task = new StudentLoginTask(LoginActivity.this);
						task.requestCode = AppConfig.LOGIN;
						StudentLoginTask.LoginParams payload = new StudentLoginTask.LoginParams();
						payload.idNumber = LoginActivity.this.userName;
						payload.password = LoginActivity.this.password;
						if(regList != null && regList.size() == 1)
							payload.stuCode = regList.get(0).getStucode();
						task.payload = payload;
						task.execute();
					}
				}else{
					// On failure the same result field is read as a list of areas instead of
					// registrations.
					List<AreaDto> response = (List<AreaDto>) queryTask.result;
					if(response != null && response.size() > 0){
						this.areaLayout.setVisibility(View.VISIBLE);
						this.areaList.clear();
						this.areaList.addAll(response);
						// The appended entry has a null area, so picking it logs in without an
						// area.
						this.areaList.add(new AreaDto(null,"其他地区"));
						this.areaAdapter.notifyDataSetChanged();
					}else{
						this.areaLayout.setVisibility(View.GONE);
						// Unlike the LOGIN branch, this alert opens ModifyPwdActivity with no
						// KEY_ID extra.
						if(queryTask.code == 420006){
							showAlertDialog(String.format("%d:%s",queryTask.code,queryTask.message), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(LoginActivity.this, ModifyPwdActivity.class);
									startActivity(intent);

								}
							});
						}else{
							// The message is replaced, so the dialog reads "-1:网络连接失败".
							if(queryTask.code==-1){
								queryTask.message="网络连接失败";
							}
							showLoginFailure(String.format("%d:%s",queryTask.code,queryTask.message));
						}
					}
				}
		}

	}

	/**
	 * Called only from area row taps. It builds the same login request as the other paths but
	 * sends the chosen area instead of a stuCode.
	 */
	private void requestLogin(){
		this.progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录...", false, false);
		StudentLoginTask task = new StudentLoginTask(LoginActivity.this);
		task.requestCode = AppConfig.LOGIN;
		StudentLoginTask.LoginParams payload = new StudentLoginTask.LoginParams();
		payload.idNumber = LoginActivity.this.userName;
		payload.password = LoginActivity.this.password;
		if(this.selectedArea != null && this.selectedArea.getArea() != null)
			payload.area = this.selectedArea.getArea();
		task.payload = payload;
		task.execute();
	}

	@Override
	protected void handleResponse(NetworkTask task) {
		Log.d("TAG", "onTaskCallback: jsmith");
		Message m = new Message();
		m.what = task.requestCode;
		m.obj = task;
		handler.sendMessage(m);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null && bundle.containsKey("stucode")){
				String stucode = bundle.getString("stucode");
				this.progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录...", false, false);
				StudentLoginTask task = new StudentLoginTask(LoginActivity.this);
				task.requestCode = AppConfig.LOGIN;
				StudentLoginTask.LoginParams payload = new StudentLoginTask.LoginParams();
				payload.idNumber = LoginActivity.this.userName;
				payload.password = LoginActivity.this.password;
				payload.stuCode = stucode;
				task.payload = payload;
				task.execute();
			}
		}
	}






	/**
	 * 显示登录失败提示窗口
	 */
	private void showLoginFailure(String message) {
		// Shows LoginResultDialog under the tag "login", with a fixed failure title and the
		// formatted code and message.
		LoginResultDialog loginResultDialog=new LoginResultDialog();
		Bundle bundle=new Bundle();
		bundle.putString("title","登陆失败");
		bundle.putString("message",message);
		loginResultDialog.setArguments(bundle);
		loginResultDialog.show(getSupportFragmentManager(),"login");
	}
	/**
	 * Supplies list rows straight from areaList; every row reports item id 0.
	 */
	class AreaAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its cached holder, which saves a findViewById per bind.
			if(convertView == null){
				convertView = LinearLayout.inflate(LoginActivity.this, R.layout.item_area,null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(areaList.get(position).getName());
			// The listener is set again on every bind because a recycled view can move to another
			// position. A tap hides the list, stores the area and starts requestLogin.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					areaLayout.setVisibility(View.GONE);
					selectedArea = areaList.get(position);
					requestLogin();
				}
			});
			return convertView;
		}
	}
	class ViewHolder{
		TextView nameText;
	}
	/**
	 * The dialog cannot be cancelled, so the user continues only through its single button, which
	 * runs the given listener; it appears with a fade transition.
	 */
	public void showAlertDialog(String message, View.OnClickListener listener) {
		MyAlertOneButtonDilaog alertDialog=new MyAlertOneButtonDilaog();
		alertDialog.setOnButtonClickListener(listener);
		Bundle bundle=new Bundle();
		bundle.putString("title","温馨提示");
		bundle.putString("msg",message);
		bundle.putString("confirm","去修改");
		bundle.putBoolean("isCancelble", false);
		alertDialog.setArguments(bundle);
		FragmentTransaction transaction=this.getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		alertDialog.show(transaction,"alertDilaog1");
	}


}
