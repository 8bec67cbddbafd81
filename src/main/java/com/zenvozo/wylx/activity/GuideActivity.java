package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvozo.wylx.R;

import unnamed.NetworkTask;

/**
 * The guide shown on the first run; its button enters the main screen.
 */
public class GuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finished so that Back from the main screen does not return to the guide.
				finish();
			}
		});
	}

	/**
	 * This screen runs no network tasks, so there is nothing to handle.
	 */
	@Override
	protected void handleResponse(NetworkTask task) {

	}
}
