/*
 * Lists help questions fetched from the network and opens the chosen question's answer screen.
 * initViews starts a HelpTask tagged TASK_SYSTEM_HELP, and its result arrives in handleResponse,
 * which wraps the task in a Message and sends it through helpHandler so that dispatchMessage
 * updates the views. Success with items fills the list, success with none shows a message without
 * retry, and failure shows a retry prompt whose listener starts a new task.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.AppSystemHelp;
import com.zenvozo.wylx.ui.component.LoadingController;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.HelpTask;
import unnamed.NetworkTask;

public class AppSystemHelpActivity extends BaseActivity {

	private ListView helpList;
	private ArrayList<AppSystemHelp> helpItems = new ArrayList<AppSystemHelp>();
	/**
	 * Holds this activity through WeakHandler and routes each message back to dispatchMessage.
	 */
	private MessageHandler<AppSystemHelpActivity> helpHandler;
	private LoadingController loadingController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_help);
		initViews();
	}

	private void initViews() {
		helpHandler = new MessageHandler<AppSystemHelpActivity>(this);
		helpList = (ListView) findViewById(R.id.item_list);
		helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AppSystemHelpActivity.this, AppSystemHelpAnswerActivity.class);
				// AppSystemHelpAnswerActivity reads this item back under the same key with
				// getSerializableExtra.
				intent.putExtra("help", helpItems.get(position));
				startActivity(intent);
			}
		});
		loadingController = (LoadingController) findViewById(R.id.item_loading);
		loadingController.setOnReloadListener(new LoadingController.OnReloadListener() {
			@Override
			public void onReload() {
				// In this file reload is offered only after a failed load, which adds nothing to
				// helpItems, so the new result does not land on top of stale items.
				HelpTask helpTask = new HelpTask(AppSystemHelpActivity.this);
				helpTask.requestCode = AppConfig.TASK_SYSTEM_HELP;
				helpTask.execute();
			}
		});
		TitleBar titleBar = (TitleBar) findViewById(R.id.system_help_titlebar);
		titleBar.configure("系统帮助", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HelpTask helpTask = new HelpTask(this);
		helpTask.requestCode = AppConfig.TASK_SYSTEM_HELP;
		helpTask.execute();
	}

	class HelpListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helpItems.size();
		}

		@Override
		public Object getItem(int position) {
			return helpItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View itemView = LinearLayout.inflate(AppSystemHelpActivity.this, R.layout.adapter_sysyem_help_item, null);
			TextView questionText = (TextView) itemView.findViewById(R.id.item_question);
			questionText.setText(helpItems.get(position).question);
			return itemView;
		}

	}

	@Override
	void dispatchMessage(BaseActivity activity, Message message) {
		super.dispatchMessage(activity, message);
		if (message.what == AppConfig.TASK_SYSTEM_HELP) {
			NetworkTask task = (NetworkTask) message.obj;
			if (task.success) {
				// Results are appended, not substituted, so helpItems grows with each successful
				// load.
				helpItems.addAll((ArrayList<AppSystemHelp>) task.result);
				if (helpItems.size() > 0) {
					loadingController.hide();
					HelpListAdapter adapter = new HelpListAdapter();
					helpList.setAdapter(adapter);
				}
				else {
					loadingController.showErrorNoRetry("暂无帮助信息");
				}
			}
			else {
				loadingController.showErrorWithRetry("帮助信息加载失败,点击重试");
			}
		}
	}

	@Override
	protected void handleResponse(NetworkTask task) {
		// Wraps the finished task so the view updates run from helpHandler rather than directly
		// inside the task callback.
		Message message = new Message();
		message.what = AppConfig.TASK_SYSTEM_HELP;
		message.obj = task;
		helpHandler.sendMessage(message);
	}

}
