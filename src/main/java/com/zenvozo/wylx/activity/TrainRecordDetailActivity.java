/*
 * Shows the itemised sessions behind one training record passed in by the opening screen, reusing
 * the study-record screen layout and row layout. initViews reads the "title" and "trainRecord"
 * extras, then sends a TrainRecordTask built from the record's student code, exam code and train
 * type. handleResponse forwards the result through handler to dispatchMessage, which appends it to
 * records and refreshes the adapter. Both the first request and the retry read trainRecord, so
 * that extra has to be present.
 */
package com.zenvozo.wylx.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.TrainRecordDetailDto;
import com.zenvozo.wylx.bean.TrainRecordDto;
import com.zenvozo.wylx.ui.component.LoadingController;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.TrainRecordTask;

public class TrainRecordDetailActivity extends BaseActivity {

	private TrainRecordDto trainRecord;
	/**
	 * Rows shown by the adapter; filled only by dispatchMessage on a successful result.
	 */
	private ArrayList<TrainRecordDetailDto> records = new ArrayList<TrainRecordDetailDto>();

	private ListView listView;
	private MessageHandler<TrainRecordDetailActivity> handler;
	private TrainRecordDetailAdapter adapter;

	private LoadingController loadingController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_detail);
		initViews();
	}

	private void initViews() {
		final TitleBar titleBar = (TitleBar) findViewById(R.id.train_detail_titlebar);
		// The title comes from the caller; TrainRecordActivity builds it from the subject number
		// and the record's exam name.
		titleBar.configure(getIntent().getStringExtra("title"), TitleBar.Mode.MODE_BACK, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		handler = new MessageHandler<TrainRecordDetailActivity>(this);
		// Has to be read before any request is built, since both the retry listener and the first
		// request dereference it.
		trainRecord = (TrainRecordDto) getIntent().getSerializableExtra("trainRecord");
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new TrainRecordDetailAdapter();
		listView.setAdapter(adapter);

		loadingController = (LoadingController) findViewById(R.id.loading);
		loadingController.setOnReloadListener(new LoadingController.OnReloadListener() {

			@Override
			public void onReload() {
				loadingController.showLoading();
				TrainRecordTask task = new TrainRecordTask(TrainRecordDetailActivity.this);
				task.requestCode = AppConfig.REQUEST_TRAIN_RECORD_DETAIL;
				TrainRecordTask.TrainRecordRequest request = new TrainRecordTask.TrainRecordRequest();
				request.studentCode = trainRecord.studentcode;
				request.examCode = trainRecord.examcode;
				request.trainType = trainRecord.traintype;
				task.payload = request;
				task.execute();
			}
		});
		
		TrainRecordTask task = new TrainRecordTask(this);
		task.requestCode = AppConfig.REQUEST_TRAIN_RECORD_DETAIL;
		TrainRecordTask.TrainRecordRequest request = new TrainRecordTask.TrainRecordRequest();
		request.studentCode = trainRecord.studentcode;
		request.examCode = trainRecord.examcode;
		request.trainType = trainRecord.traintype;
		task.payload = request;
		task.execute();
	}

	class TrainRecordDetailViewHolder {
		TextView nameView;
		TextView beginTimeView;
		TextView endTimeView;
		TextView classHourView;
	}

	class TrainRecordDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainRecordDetailViewHolder holder;
			if (convertView == null) {
				// Shares adapter_train_detail_item with TrainDetailActivity, so the same four
				// label ids are looked up here; a recycled row's holder comes from its tag.
				convertView = LinearLayout.inflate(TrainRecordDetailActivity.this, R.layout.adapter_train_detail_item, null);
				holder = new TrainRecordDetailViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.beginTimeView = (TextView) convertView.findViewById(R.id.item_begin_time);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.item_end_time);
				holder.classHourView = (TextView) convertView.findViewById(R.id.item_classhour);
				convertView.setTag(holder);
			} else {
				holder = (TrainRecordDetailViewHolder) convertView.getTag();
			}

			TrainRecordDetailDto dto = records.get(position);
			holder.nameView.setText(dto.examname);
			holder.beginTimeView.setText(dto.starttime);
			holder.endTimeView.setText(dto.endtime);
			// totaltime is shown as delivered, with no conversion to minutes.
			holder.classHourView.setText(dto.totaltime);
			return convertView;
		}
	}

	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity, msg);

		if (msg.what == AppConfig.REQUEST_TRAIN_RECORD_DETAIL) {
			NetworkTask task = (NetworkTask) msg.obj;
			if (task.success) {
				// Rows are appended without clearing; an empty result shows a message with no
				// retry, while a failed request offers one.
				records.addAll((ArrayList<TrainRecordDetailDto>) task.result);
				if (records.size() > 0) {
					loadingController.hide();
					adapter.notifyDataSetChanged();
				}  else {
					loadingController.showErrorNoRetry("暂无相关驾训记录明细");
				}
			} else {
				loadingController.showErrorWithRetry("驾训明细加载失败,点击重试");
			}
		}
	}

	/**
	 * Posts the task to handler keyed by its requestCode so dispatchMessage handles it.
	 */
	@Override
	protected void handleResponse(NetworkTask task) {
		Message message = new Message();
		message.what = task.requestCode;
		message.obj = task;
		handler.sendMessage(message);
	}
}
