/*
 * Shows training-hour figures per stage from a ProgressDto list passed in the launching intent,
 * with one summary tab followed by one tab per stage; four TextViews show gained, other, invalid
 * and remaining minutes for the selected tab. onCreate reads the list, looks up the views, builds
 * the tabs and shows the summed figures, and then attaches the tab and button listeners.
 * progressList is the state that tab building, tab selection and the network result all read or
 * replace. A network response enters through handleResponse, which wraps it in a Message for
 * handler, and dispatchMessage then acts on it. Each of the two buttons opens another screen and
 * closes this one.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.ProgressDto;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.util.List;

import unnamed.AppConfig;
import unnamed.NetworkTask;

public class ClassDiagnosisActivity extends BaseActivity {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private TextView gainHoursView, otherHoursView, invalidHoursView, remainHoursView;
    private TextView solvedButton, unsolvedButton;
    /**
     * Comes from the intent extra "data" or from a successful QUERY_PROGRESS response, and is null
     * when the extra is absent; tab i+1 shows element i.
     */
    private List<ProgressDto> progressList;

    /**
     * Receives the Messages built in handleResponse.
     */
    private MessageHandler<ClassDiagnosisActivity> handler ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_diagnosis);
        handler = new MessageHandler<>(this);
        Intent intent = getIntent();
        if(intent!=null){
            // If the extra is missing, the list stays null, populateTabs adds no tabs and the hour
            // views are not filled.
            progressList = intent.getParcelableArrayListExtra("data");
        }
        // initViews must run first because populateTabs and bindListeners use the views it looks
        // up.
        initViews();
        // Tabs are added before the tab listener exists, so selecting the first tab on creation
        // does not call onTabSelected; populateTabs shows that tab's sum itself.
        populateTabs();
        bindListeners();
    }

    private void bindListeners() {
        solvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ClassDiagnosisActivity.this,TrainDetailActivity.class));
                // Finishing removes this screen, so pressing back in the opened screen does not
                // return here.
                finish();
            }
        });
        unsolvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ClassDiagnosisActivity.this,FeedbackActivity.class));
                finish();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // For tab 0 this fresh object accumulates the sum. For tabs 1 to 4 it is replaced
                // by a stored stage. For any other position it is shown as constructed.
                ProgressDto model = new ProgressDto();
                switch (tab.getPosition()) {
                    case 0: {
                        // Recomputes the sum on each selection; for example, gain values of 30 and
                        // 45 in two stages show as 75.
                        if (progressList != null && progressList.size() > 0) {
                            for (int i = 0; i < progressList.size(); i++) {
                                model.setGainHours(model.getGainHours() + progressList.get(i).getGainHours());
                                model.setInvalidHours(model.getInvalidHours() + progressList.get(i).getInvalidHours());
                                model.setOtherHours(model.getOtherHours() + progressList.get(i).getOtherHours());
                                model.setRemainHours(model.getRemainHours() + progressList.get(i).getRemainHours());
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Tabs 1 to 4 map to stages 0 to 3 by fixed index, which matches the order
                        // in which populateTabs added them.
                        model = progressList.get(0);
                        break;
                    }
                    case 2: {
                        model = progressList.get(1);
                        break;
                    }
                    case 3: {
                        model = progressList.get(2);
                        break;
                    }
                    case 4: {
                        model = progressList.get(3);
                        break;
                    }
                    default:
                        break;
                }
                // The argument order gain, other, invalid, remain matches the index that each
                // TextView reads in showHours.
                showHours(model.getGainHours(), model.getOtherHours(), model.getInvalidHours(), model.getRemainHours());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Needs at least four values in the order gain, other, invalid, remain, and writes each one
     * followed by a minutes suffix.
     */
    private void showHours(int... hours) {
        gainHoursView.setText(hours[0] + "分钟");
        otherHoursView.setText(hours[1] + "分钟");
        invalidHoursView.setText(hours[2] + "分钟");
        remainHoursView.setText(hours[3] + "分钟");
    }

    /**
     * Concatenating the empty string turns a null stage name into the text "null" instead of
     * passing null to setText.
     */
    private void populateTabs() {
        if (progressList != null && progressList.size() > 0) {
            ProgressDto model = new ProgressDto();
            // Tab 0 shows the sum of all stages, as the tab listener reads it; stage i is tab i+1.
            tabLayout.addTab(tabLayout.newTab().setText("全部"));
            for (int i = 0; i < progressList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(progressList.get(i).getName() + ""));
                model.setGainHours(model.getGainHours() + progressList.get(i).getGainHours());
                model.setInvalidHours(model.getInvalidHours() + progressList.get(i).getInvalidHours());
                model.setOtherHours(model.getOtherHours() + progressList.get(i).getOtherHours());
                model.setRemainHours(model.getRemainHours() + progressList.get(i).getRemainHours());
            }
            // Shows the sum for the summary tab that TabLayout selected when the first tab was
            // added.
            showHours(model.getGainHours(), model.getOtherHours(), model.getInvalidHours(), model.getRemainHours());
        }
    }

    private void initViews() {
        // These lookups rely on setContentView having run; every listener in this class uses these
        // fields.
        titleBar = findViewById(R.id.titlebar_class);
        titleBar.configure("学时诊断", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the title-bar back arrow behave the same as the system back key.
                onBackPressed();
            }
        });
        tabLayout = findViewById(R.id.tab_class_diagnoosis);
        gainHoursView = findViewById(R.id.tv_class_gainHours);
        otherHoursView = findViewById(R.id.tv_class_otherHours);
        invalidHoursView = findViewById(R.id.tv_class_invalidHours);
        remainHoursView = findViewById(R.id.tv_class_remainHours);
        solvedButton = findViewById(R.id.btn_class_solved);
        unsolvedButton = findViewById(R.id.btn_class_unsolved);
    }

    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
        super.dispatchMessage(activity, msg);
        if (msg.what == AppConfig.QUERY_PROGRESS) {
            NetworkTask result = (NetworkTask)msg.obj;
            if(result.success){
                // Replaces progressList, so later tab selections read the server list. Its stage
                // tabs are appended after any tabs that already exist, and their sum is shown.
                progressList = (List<ProgressDto>) result.result;
                if (progressList != null && progressList.size() > 0) {
                    ProgressDto model = new ProgressDto();
                    for (int i = 0; i < progressList.size(); i++) {
                        tabLayout.addTab(tabLayout.newTab().setText(progressList.get(i).getName() + ""));
                        model.setGainHours(model.getGainHours() + progressList.get(i).getGainHours());
                        model.setInvalidHours(model.getInvalidHours() + progressList.get(i).getInvalidHours());
                        model.setOtherHours(model.getOtherHours() + progressList.get(i).getOtherHours());
                        model.setRemainHours(model.getRemainHours() + progressList.get(i).getRemainHours());
                    }
                    showHours(model.getGainHours(), model.getOtherHours(), model.getInvalidHours(), model.getRemainHours());
                }
                // Shows the server message on success even when the list is empty.
                Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this, String.format("查询失败:%s",result.message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void handleResponse(NetworkTask result) {
        // Sets the requestCode as msg.what so that dispatchMessage can tell responses apart.
        Message msg = new Message();
        msg.what = result.requestCode;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
