/*
 * Resets the password in two steps. Step 1 asks for ID number, name and phone; step 2 asks for the
 * new password twice and then sends all four values in a RegisterTask with requestCode
 * FIND_PASSWORD. The step field and the visibility of the two layouts are kept in sync by the next
 * button, the title-bar back arrow and onBackPressed. Going back from step 2 clears both password
 * fields and shows step 1 again instead of leaving. The response goes through handleResponse and
 * handler to dispatchMessage, which closes the progress dialog and finishes the screen on success.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.AppConfig;
import unnamed.MessageUtil;
import unnamed.NetworkTask;
import unnamed.RegisterTask;

public class FindPwdActivity extends BaseActivity {


    private BaseActivity.MessageHandler<FindPwdActivity> handler;
    EditText idNumberInput, nameInput, phoneInput, passwordInput, confirmPasswordInput;

    LinearLayout step1Layout, step2Layout;

    TitleBar titleBar;
    private ProgressDialog progressDialog;

    /**
     * It is 1 while the first layout is visible and becomes 2 after a valid next click; every back
     * path sets it to 1 again.
     */
    int step = 1 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        handler = new BaseActivity.MessageHandler<>(this);
        titleBar = findViewById(R.id.titlebar_findpwd);
        titleBar.configure("找回登陆密码", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the logic of onBackPressed so that the back arrow and the system back
                // key act the same way.
                if(step>1){
                    step1Layout.setVisibility(View.VISIBLE);
                    step2Layout.setVisibility(View.GONE);
                    passwordInput.setText("");
                    confirmPasswordInput.setText("");
                    step = 1;
                }else {
                    onBackPressed();
                }
            }
        });
        step1Layout = findViewById(R.id.ly_find_pwd_1);
        step2Layout = findViewById(R.id.ly_find_pwd_2);
        idNumberInput = findViewById(R.id.et_find_pwd_idnumber);
        nameInput = findViewById(R.id.et_find_pwd_name);
        phoneInput = findViewById(R.id.et_find_pwd_phone_number);
        passwordInput = findViewById(R.id.et_find_pwd_pwd);
        confirmPasswordInput = findViewById(R.id.et_find_renew_pwd);
        Button nextBtn = findViewById(R.id.btn_find_pwd_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password fields appear only after step 1 passes every check.
                if (validateStep1()) {
                    step1Layout.setVisibility(View.GONE);
                    step2Layout.setVisibility(View.VISIBLE);
                    step++;
                }
            }
        });
        Button confirmBtn = findViewById(R.id.btn_find_pwd_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateStep2()) {
                    // The dialog is non-cancelable; dispatchMessage dismisses it when the response
                    // arrives.
                    progressDialog = ProgressDialog.show(FindPwdActivity.this, null, "提交请求...", false, false);
                    RegisterTask task = new RegisterTask(FindPwdActivity.this);
                    task.requestCode = AppConfig.FIND_PASSWORD;
                    RegisterTask.RegisterRequest request = new RegisterTask.RegisterRequest();
                    request.idNumber = idNumberInput.getText().toString().trim() + "";
                    request.name = nameInput.getText().toString().trim() + "";
                    request.phone = phoneInput.getText().toString().trim() + "";
                    request.password = passwordInput.getText().toString().trim() + "";
                    task.payload = request;
                    task.execute();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message. For
     * example, the phone number 21234567890 has 11 characters but fails because it does not start
     * with 1.
     */
    private boolean validateStep1() {
        String idNumber = idNumberInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String mobile = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(idNumber)) {
            MessageUtil.show(this, "证件号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            MessageUtil.show(this, "姓名不能为空");
            return false;
        }
        // Trimming removes only leading and trailing spaces, so this rejects spaces inside the
        // name.
        if (name.contains(" ")) {
            MessageUtil.show(this, "姓名输入存在空格");
            return false;
        }
        if (TextUtils.isEmpty(mobile)) {
            MessageUtil.show(this, "手机号不能为空");
            return false;
        }
        // The empty check above makes charAt(0) safe. Only the first character and a length of 11
        // are checked, not whether the rest are digits.
        if (mobile.charAt(0) != '1' || mobile.length() != 11) {
            MessageUtil.show(this, "手机号不正确");
            return false;
        }
        return true;
    }

    private boolean validateStep2() {
        String idNumber = idNumberInput.getText().toString().trim();
        // The passwords are read without trimming, so leading or trailing spaces count in the
        // comparisons below.
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            MessageUtil.show(this, "密码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            MessageUtil.show(this, "确认密码不能为空");
            return false;
        }
        if (!TextUtils.equals(password, confirmPassword)) {
            MessageUtil.show(this, "两次输入不一致");
            return false;
        }
        // Rejects a password that equals the trimmed ID number.
        if (TextUtils.equals(password, idNumber)) {
            MessageUtil.show(this, "账号和密码不能一致");
            return false;
        }
        return true;
    }

    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
        super.dispatchMessage(activity, msg);
        if (msg.what == AppConfig.FIND_PASSWORD) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            NetworkTask result = (NetworkTask)msg.obj;
            if(result.success){
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                // The failure text appends result.result to the message.
                MessageUtil.showError(this, String.format("修改失败%s",result.result));
            }
        }
    }

    @Override
    protected void handleResponse(NetworkTask result) {
        // Sets the requestCode as msg.what so that dispatchMessage can recognise the FIND_PASSWORD
        // response.
        Message msg = new Message();
        msg.what = result.requestCode;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        if(step>1){
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.GONE);
            passwordInput.setText("");
            confirmPasswordInput.setText("");
            step = 1;
        }else {
            super.onBackPressed();
        }
    }
}
