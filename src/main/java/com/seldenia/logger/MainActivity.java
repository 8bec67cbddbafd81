/*
 * Shows the logger layout, turns on Logcat and file output with a 10,485,760-byte file limit, then
 * writes the same test message once at each of the five levels.
 */
package com.seldenia.logger;

import android.app.Activity;
import android.os.Bundle;

import com.zenvozo.wylx.R;

public class MainActivity extends Activity {
	private String tag = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logger);

		Logg.setDebug(true);
		Logg.setPrint(true);
		Logg.setPrintFile(true);
		Logg.setMaxLogFileLength(1024 * 1024 * 10);
		Logg.i(tag, "输出日志内容测试1");
		Logg.e(tag, "输出日志内容测试1");
		Logg.v(tag, "输出日志内容测试1");
		Logg.d(tag, "输出日志内容测试1");
		Logg.w(tag, "输出日志内容测试1");
	}
}
