/*
 * Loads a student's driving-training records in one request and splits them across three subject
 * lists, each of which opens a detail screen when tapped. initViews wires the lists and the retry
 * listener, then sends a TrainRecordListTask keyed by the registered student id. handleResponse
 * forwards the finished task through handler to dispatchMessage, which fills the lists or shows a
 * retry message. The retry listener and the initial request build identical payloads.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.TrainRecordDto;
import com.zenvozo.wylx.ui.component.LoadingController;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TrainRecordList;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.TrainRecordListTask;

public class TrainRecordActivity extends BaseActivity {

	/**
	 * Last successful result; its km01Records, km02Records and km03Records feed the three lists.
	 */
	private TrainRecordDto record;

	private MessageHandler<TrainRecordActivity> handler;

	private TrainRecordList km01List;
	private TrainRecordList km02List;
	private TrainRecordList km03List;

	private LoadingController loadingController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_records);
		initViews();
	}

	private void initViews() {
		final TitleBar titleBar = (TitleBar) findViewById(R.id.train_records_titlebar);
		titleBar.configure("驾训记录查询", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		handler = new MessageHandler<TrainRecordActivity>(this);
		km01List = (TrainRecordList) findViewById(R.id.km01_list);
		km01List.setOnItemClickListener(new TrainRecordList.OnItemClickListener() {

			@Override
			public void onItemClick(TrainRecordDto dto) {
				// TrainRecordDetailActivity reads the "title" and "trainRecord" extras and builds
				// its request from this dto, which it takes back with getSerializableExtra.
				Intent intent = new Intent(TrainRecordActivity.this, TrainRecordDetailActivity.class);
				// The title names the list's subject.
				intent.putExtra("title", String.format("科目1%s明细", dto.examname));
				intent.putExtra("trainRecord", dto);
				startActivity(intent);
			}
		});
		km02List = (TrainRecordList) findViewById(R.id.km02_list);
		km02List.setOnItemClickListener(new TrainRecordList.OnItemClickListener() {

			@Override
			public void onItemClick(TrainRecordDto dto) {
				Intent intent = new Intent(TrainRecordActivity.this, TrainRecordDetailActivity.class);
				intent.putExtra("title", String.format("科目2%s明细", dto.examname));
				intent.putExtra("trainRecord", dto);
				startActivity(intent);
			}
		});
		km03List = (TrainRecordList) findViewById(R.id.km03_list);
		km03List.setOnItemClickListener(new TrainRecordList.OnItemClickListener() {

			@Override
			public void onItemClick(TrainRecordDto dto) {
				Intent intent = new Intent(TrainRecordActivity.this, TrainRecordDetailActivity.class);
				intent.putExtra("title", String.format("科目3%s明细", dto.examname));
				intent.putExtra("trainRecord", dto);
				startActivity(intent);
			}
		});

		loadingController = (LoadingController) findViewById(R.id.loading);
		loadingController.setOnReloadListener(new LoadingController.OnReloadListener() {

			@Override
			public void onReload() {
				// showLoading replaces the error view before the new request is sent; the result
				// reaches dispatchMessage like the first one.
				loadingController.showLoading();
				TrainRecordListTask task = new TrainRecordListTask(TrainRecordActivity.this);
				task.requestCode = AppConfig.REQUEST_TRAIN_RECORDS;
				TrainRecordListTask.TrainRecordRequestParams request = new TrainRecordListTask.TrainRecordRequestParams();
				request.registerId = AppConfig.studentInfo.registerId;
				task.payload = request;
				task.execute();
			}
		});
		
		// The first request goes out as soon as the views are wired; registerId comes from the
		// shared AppConfig.studentInfo, which has to be set before this screen opens.
		TrainRecordListTask task = new TrainRecordListTask(this);
		task.requestCode = AppConfig.REQUEST_TRAIN_RECORDS;
		TrainRecordListTask.TrainRecordRequestParams request = new TrainRecordListTask.TrainRecordRequestParams();
		request.registerId = AppConfig.studentInfo.registerId;
		task.payload = request;
		task.execute();
	}

	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity, msg);

		if (msg.what == AppConfig.REQUEST_TRAIN_RECORDS) {
			NetworkTask task = (NetworkTask) msg.obj;
			// The branch taken when task.success is true carries a TrainRecordDto, which feeds
			// all three lists at once.
			if (task.success) {
				record = (TrainRecordDto) task.result;
				km01List.setTrainRecords(record.km01Records);
				km02List.setTrainRecords(record.km02Records);
				km03List.setTrainRecords(record.km03Records);
				loadingController.hide();
			} else {
				// The lists keep whatever they held before; only the loading view changes, to
				// offer a retry.
				loadingController.showErrorWithRetry("驾训记录查询失败,点击重试");
			}
		}
	}

	/**
	 * Routes the task through handler by request code so that dispatchMessage does the UI work.
	 */
	@Override
	protected void handleResponse(NetworkTask task) {
		Message message = new Message();
		message.what = task.requestCode;
		message.obj = task;
		handler.sendMessage(message);
	}
}
