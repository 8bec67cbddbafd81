/*
 * Shows the About screen: a title bar whose back button closes the activity, and a line with the
 * current app version from AppInfo.
 */
package com.zenvozo.wylx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.AppInfo;
import unnamed.NetworkTask;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBar titleBar = (TitleBar) findViewById(R.id.about_titlebar);
        titleBar.configure("关于我们", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView versionText = (TextView) findViewById(R.id.about_version);
        versionText.setText(String.format("当前版本%s", AppInfo.getVersion()));
    }

    /**
     * No network task is started here, so the required callback has nothing to handle.
     */
    @Override
    protected void handleResponse(NetworkTask task) {

    }
}
