/*
 * Shows one help item, with its question as the title and its answer as the body, plus a back
 * button that closes the screen.
 */
package com.zenvozo.wylx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.AppSystemHelp;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.NetworkTask;

public class AppSystemHelpAnswerActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_help_answer);
		// Requires the "help" extra set by AppSystemHelpActivity; without it appSystemHelp is null
		// and the lines below throw.
		AppSystemHelp appSystemHelp = (AppSystemHelp) getIntent().getSerializableExtra("help");
		TextView answer = (TextView) findViewById(R.id.answer);
		answer.setText(appSystemHelp.answer);
		TitleBar titleBar = (TitleBar) findViewById(R.id.system_help_titlebar);
		titleBar.configure(appSystemHelp.question, TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void handleResponse(NetworkTask task) {

	}
}
