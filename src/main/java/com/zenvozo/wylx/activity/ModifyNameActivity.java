/*
 * ModifyNameActivity lets the user edit their name: the field is filled from
 * AppConfig.studentInfo, and saving trims the text, rejects it if empty, and otherwise sends an
 * UpdateNameTask with the student id under UPDATE_NAME while a blocking progress dialog is shown.
 * The reply goes through handleResponse and mHandler to dispatchMessage. On success it stores the
 * trimmed name in AppConfig.studentInfo, saves it locally and closes the screen; on failure it
 * shows the server message and stays open.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.AppConfig;
import unnamed.LocalDataReader;
import unnamed.NetworkTask;
import unnamed.UpdateNameTask;

public class ModifyNameActivity extends BaseActivity {

    TitleBar titleBar;
    EditText nameEditText;
    Button saveButton;
    private ProgressDialog progressDialog;
    private MessageHandler<ModifyNameActivity> mHandler;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_rename);
        mHandler=new MessageHandler<ModifyNameActivity>(this);
        titleBar = (TitleBar) findViewById(R.id.titlebar_rename);
        titleBar.configure("修改姓名", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEditText = (EditText) findViewById(R.id.et_user_rename);
        saveButton = (Button) findViewById(R.id.btn_rename_save);

        nameEditText.setText(AppConfig.studentInfo.name);
        // Puts the cursor at the end of the prefilled name.
        nameEditText.setSelection(AppConfig.studentInfo.name.length());
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEditText.clearFocus();
                String name = nameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(ModifyNameActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both flags are false, so the dialog can't be cancelled and stays until
                // dispatchMessage dismisses it when the reply arrives.
                progressDialog = ProgressDialog.show(ModifyNameActivity.this, null, "提交请求...", false, false);
                UpdateNameTask task = new UpdateNameTask(ModifyNameActivity.this);
                task.requestCode=AppConfig.UPDATE_NAME;
                UpdateNameTask.UpdateNameParams params = new UpdateNameTask.UpdateNameParams();
                // The server finds the student by id and receives the new name already trimmed.
                params.id = AppConfig.studentInfo.id;
                params.name = name;
                task.payload=params;
                task.execute();
            }
        });
        
    }
    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
    	super.dispatchMessage(activity, msg);
    	if(msg.what==AppConfig.UPDATE_NAME)
		{
			// Dismissed before the result is checked, so the dialog closes on both outcomes.
			if(progressDialog!=null&&progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog=null;
			}
			NetworkTask task= (NetworkTask) msg.obj;
			
			// On a true task.success, the name is read again from the field and saved locally;
			// the field is assumed unchanged, because the dialog blocks input while the request
			// runs.
			if(task.success){
				AppConfig.studentInfo.name = nameEditText.getText().toString().trim();
				LocalDataReader.saveStudentInfo(AppConfig.studentInfo);
				Toast.makeText(ModifyNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				// The failure toast appends task.message to the message.
				Toast.makeText(ModifyNameActivity.this, String.format("修改失败%s",task.message), Toast.LENGTH_SHORT).show();
			}
		}
    }
    @Override
	protected void handleResponse(NetworkTask task) {
		// As in MainActivity, responses go through mHandler so they reach dispatchMessage keyed by
		// task.requestCode.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
}
