/*
 * Lets the user pick a feedback type from a radio group and enter free text, then submits both
 * with the student's registerId through FeedbackSubmitTask. A submit click disables the button and
 * shows a blocking progress dialog. The response comes back through handleResponse as a Message to
 * handler, and dispatchMessage closes the dialog. It then either confirms success or re-enables
 * the button and shows the error message.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.AppConfig;
import unnamed.FeedbackSubmitTask;
import unnamed.NetworkTask;

public class FeedbackActivity extends BaseActivity {

    private TitleBar titleBar;
    private RadioGroup typeGroup;
    private EditText problemInput;
    private TextView submitButton;
    private ProgressDialog progressDialog ;
    /**
     * The type code sent with the request stays "1" until the radio group reports a change.
     */
    private String feedbackType = "1";
    private MessageHandler<FeedbackActivity> handler ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        handler = new MessageHandler<>(this);
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar_feedback);
        titleBar.configure("反馈问题", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        typeGroup = findViewById(R.id.rg_feedback_type);
        problemInput = findViewById(R.id.et_feedback_problem);
        submitButton = findViewById(R.id.btn_feedback_submit);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Any checked id other than the first two buttons maps to "3".
                if (checkId == R.id.rb_feedback_1) {
                    feedbackType = "1";
                } else if (checkId == R.id.rb_feedback_2) {
                    feedbackType = "2";
                } else {
                    feedbackType = "3";
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button first blocks a second submission while one is pending; only
                // a failed response enables it again.
                submitButton.setEnabled(false);
                submitButton.setBackground(getDrawable(R.drawable.shape_btn_origin_bg_unable));
                // The last argument makes the dialog non-cancelable, so it stays until
                // dispatchMessage dismisses it.
                progressDialog = ProgressDialog.show(FeedbackActivity.this, null, "提交中...", false, false);
                FeedbackSubmitTask task = new FeedbackSubmitTask(FeedbackActivity.this);
                // The requestCode returns in the result as msg.what, which dispatchMessage matches
                // against SUBMIT_FEEDBACK.
                task.requestCode = AppConfig.SUBMIT_FEEDBACK;
                FeedbackSubmitTask.FeedbackRequest request = new FeedbackSubmitTask.FeedbackRequest();
                request.registerId = AppConfig.studentInfo.registerId;
                request.feedType = feedbackType;
                request.content = problemInput.getText().toString().trim() + "";
                task.payload = request;
                task.execute();
            }
        });
    }

    /**
     * The Context.getDrawable(int) calls here need API 21, which the annotation declares; this
     * runs for each Message after the base class has handled it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
        super.dispatchMessage(activity, msg);
        if (msg.what == AppConfig.SUBMIT_FEEDBACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            NetworkTask result = (NetworkTask)msg.obj;
            // On success the button stays disabled and the screen stays open.
            if(result.success){
                Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show();
            }else{
                submitButton.setEnabled(true);
                submitButton.setBackground(getDrawable(R.drawable.shape_btn_origin_bg));
                Toast.makeText(this, String.format("提交失败:%s",result.message),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void handleResponse(NetworkTask result) {
        // Copies the requestCode into msg.what so dispatchMessage can pick out the feedback
        // response.
        Message msg = new Message();
        msg.what = result.requestCode;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
