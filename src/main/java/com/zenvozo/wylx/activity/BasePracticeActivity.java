/*
 * Concrete BaseActivity subclass whose handleResponse ignores every finished network task.
 */
package com.zenvozo.wylx.activity;

import unnamed.NetworkTask;

public class BasePracticeActivity extends BaseActivity {
	@Override
	protected void handleResponse(NetworkTask task) {

	}
}
