/*
 * Shows a student's study records in a list with a loaded-count and total-minutes summary, and
 * reloads from page 1 whenever a subject or status choice is picked in one of two drop-down
 * panels. onCreate builds the views and calls loadRecords, which sends an AttendanceTask built
 * from page, pageSize, subjectId and statusValue. handleResponse wraps the finished task in a
 * Message for handler, and dispatchMessage merges the result into records, refreshes the adapter
 * and the summary, and requests the next page while fewer than task.totalCount rows are held. The
 * reload listener rebuilds the same request, so page and the two filters are the state shared by
 * every request path.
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
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.TrainDetailDto;
import com.zenvozo.wylx.ui.component.LoadingController;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AttendanceTask;
import unnamed.NetworkTask;

/**
 * Screen listing online study records, filterable by subject and status and fetched page by page
 * until the count in task.totalCount is reached.
 */
public class TrainDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Filter values sent as request.status and request.stage; null, set at start and by the 全部
	 * options, means that field is not filtered.
	 */
	private String statusValue, subjectId;
	/**
	 * One-based page for the next request; each filter choice resets it to 1 so dispatchMessage
	 * drops old rows, and dispatchMessage raises it to fetch further pages.
	 */
	private int page = 1;
	private int pageSize = 50;
	/**
	 * Every row fetched so far for the current filters, across all pages; the adapter reads it
	 * directly and the summary counts and sums it.
	 */
	private ArrayList<TrainDetailDto> records = new ArrayList<TrainDetailDto>();

	private ListView listView;
	private MessageHandler<TrainDetailActivity> handler;
	private TrainDetailAdapter adapter;
	private LoadingController loadingController;

	private TextView countText, durationText;
	/**
	 * Track which drop-down panel is open; at most one is true, since opening either panel clears
	 * the other's flag and hides its layout.
	 */
	private boolean subjectFilterShown, statusFilterShown;
	/**
	 * subjectFilter and statusFilter are the bars that toggle the panels; the two layouts are the
	 * panels themselves.
	 */
	private LinearLayout subjectFilterLayout, statusFilterLayout, subjectFilter, statusFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_detail);
		initViews();
	}

	private void initViews() {
		final TitleBar titleBar = (TitleBar) findViewById(R.id.train_detail_titlebar);
		titleBar.configure("网上学习记录", TitleBar.Mode.MODE_BACK, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Results of every request on this screen come back through this handler via
		// handleResponse.
		handler = new MessageHandler<TrainDetailActivity>(this);
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new TrainDetailAdapter();
		listView.setAdapter(adapter);

		loadingController = (LoadingController) findViewById(R.id.loading);
		// The retry path sends the same page and filters as loadRecords.
		loadingController.setOnReloadListener(new LoadingController.OnReloadListener() {

			@Override
			public void onReload() {
				loadingController.showLoading();
				AttendanceTask task = new AttendanceTask(TrainDetailActivity.this);
				task.requestCode = AppConfig.REQUEST_TRAIN_DETAIL;
				AttendanceTask.AttendanceRequest request = new AttendanceTask.AttendanceRequest();
				request.registerId = AppConfig.studentInfo.registerId;
				request.pageNo = page;
				request.pageSize = pageSize;
				request.stage = subjectId;
				request.status = statusValue;
				task.payload = request;
				task.execute();
			}
		});
		
		subjectFilterLayout = (LinearLayout) findViewById(R.id.filter_subject_layout);
		statusFilterLayout = (LinearLayout) findViewById(R.id.filter_status_layout);
		subjectFilter = (LinearLayout) findViewById(R.id.subject_filter);
		statusFilter = (LinearLayout) findViewById(R.id.status_filter);
		countText = (TextView) findViewById(R.id.tv_count);
		durationText = (TextView) findViewById(R.id.tv_hasLearn);

		TextView subjectFilterCloseButton = (TextView) findViewById(R.id.btn_subject_close);
		TextView statusFilterCloseButton = (TextView) findViewById(R.id.btn_status_close);
		TextView subjectFilterAllView = (TextView) findViewById(R.id.tv_subject_filter_all);
		TextView subjectFilterOneView = (TextView) findViewById(R.id.tv_subject_filter_one);
		TextView subjectFilterTwoView = (TextView) findViewById(R.id.tv_subject_filter_two);
		TextView subjectFilterThreeView = (TextView) findViewById(R.id.tv_subject_filter_three);
		TextView subjectFilterFourView = (TextView) findViewById(R.id.tv_subject_filter_four);

		TextView statusFilterAllView = (TextView) findViewById(R.id.tv_status_filter_all);
		TextView statusFilterUploadedView = (TextView) findViewById(R.id.tv_status_filter_uploaded);
		TextView statusFilterUploadFailedView= (TextView) findViewById(R.id.tv_status_filter_upload_failed);
		TextView statusFilterUploadWaitView = (TextView) findViewById(R.id.tv_status_filter_upload_wait);
		TextView statusFilterInvalidView = (TextView) findViewById(R.id.tv_status_filter_invalid);
		
		// These casts depend on the layout: child 0 of each bar is a LinearLayout whose first
		// child is the key label, and child 1 is the value label that onClick rewrites on each
		// choice.
		TextView subjectFilterKey = (TextView) ((LinearLayout) subjectFilter.getChildAt(0)).getChildAt(0);
		TextView statusFilterKey = (TextView) ((LinearLayout) statusFilter.getChildAt(0)).getChildAt(0);
		subjectFilterKey.setText(getString(R.string.train_subject));
		statusFilterKey.setText(getString(R.string.train_status));
		
		TextView subjectFilterValue=(TextView)subjectFilter.getChildAt(1);
		TextView statusFilterValue=(TextView)statusFilter.getChildAt(1);
		subjectFilterValue.setText("全部");
		statusFilterValue.setText("全部");
		
		// One listener serves both bars, all option views and both close buttons; onClick tells
		// them apart by view id.
		subjectFilter.setOnClickListener(this);
		statusFilter.setOnClickListener(this);
		subjectFilterAllView.setOnClickListener(this);
		subjectFilterOneView.setOnClickListener(this);
		subjectFilterTwoView.setOnClickListener(this);
		subjectFilterThreeView.setOnClickListener(this);
		subjectFilterFourView.setOnClickListener(this);
		statusFilterAllView.setOnClickListener(this);
		statusFilterUploadedView.setOnClickListener(this);
		statusFilterUploadFailedView.setOnClickListener(this);
		statusFilterUploadWaitView.setOnClickListener(this);
		statusFilterInvalidView.setOnClickListener(this);
		statusFilterCloseButton.setOnClickListener(this);
		subjectFilterCloseButton.setOnClickListener(this);
		
		// The first request uses page 1 with no filters, since subjectId and statusValue are still
		// null.
		loadRecords();
	}
	
	/**
	 * Starts an asynchronous fetch of the current page with the current filters, answered through
	 * handleResponse. Callers set page first: 1 for a fresh list, or the next number to continue
	 * one.
	 */
	private void loadRecords() {
		AttendanceTask task = new AttendanceTask(this);
		task.requestCode = AppConfig.REQUEST_TRAIN_DETAIL;
		AttendanceTask.AttendanceRequest request = new AttendanceTask.AttendanceRequest();
		request.registerId = AppConfig.studentInfo.registerId;
		request.pageNo = page;
		request.pageSize = pageSize;
		request.stage=subjectId;
		request.status=statusValue;
		task.payload = request;
		task.execute();
	}
	
	
	@Override
	public void onClick(View v) {
		// Bar clicks toggle their panel; option clicks set the label and filter value, close both
		// panels and reload from page 1; the close buttons only hide the panels.
		switch (v.getId()) {
		case R.id.subject_filter:
			if(subjectFilterShown){
				subjectFilterShown=false;
				subjectFilterLayout.setVisibility(View.GONE);
			}else{
				subjectFilterShown=true;
				statusFilterShown=false;
				subjectFilterLayout.setVisibility(View.VISIBLE);
				statusFilterLayout.setVisibility(View.GONE);
			}
			break;
			
		case R.id.status_filter:
			if(statusFilterShown){
				statusFilterShown=false;
				statusFilterLayout.setVisibility(View.GONE);
			}else{
				subjectFilterShown=false;
				statusFilterShown=true;
				subjectFilterLayout.setVisibility(View.GONE);
				statusFilterLayout.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.btn_subject_close:
		case R.id.btn_status_close:
			//关闭选项界面
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			break;
			
		// Subject options map to stage values "1" to "4"; resetting page to 1 makes the next
		// result replace the list instead of extending it.
		case R.id.tv_subject_filter_one:
			((TextView)subjectFilter.getChildAt(1)).setText("科目一");
			subjectId="1";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_subject_filter_two:
			((TextView)subjectFilter.getChildAt(1)).setText("科目二");
			subjectId="2";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_subject_filter_three:
			((TextView)subjectFilter.getChildAt(1)).setText("科目三");
			subjectId="3";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_subject_filter_four:
			((TextView)subjectFilter.getChildAt(1)).setText("科目四");
			subjectId="4";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			page=1;
			loadRecords();
			subjectFilterShown=false;
			statusFilterShown=false;
			break;
		case R.id.tv_subject_filter_all:
			((TextView)subjectFilter.getChildAt(1)).setText("全部");
			subjectId=null;
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;

		// Status options map to request.status values "0" to "3" in the order uploaded, upload
		// failed, not uploaded, invalid hours; the label set here is what the user sees as the
		// choice.
		case R.id.tv_status_filter_uploaded:
			((TextView)statusFilter.getChildAt(1)).setText("已上报");
			statusValue="0";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_status_filter_upload_failed:
			((TextView)statusFilter.getChildAt(1)).setText("上报失败");
			statusValue="1";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_status_filter_upload_wait:
			((TextView)statusFilter.getChildAt(1)).setText("未上报");
			statusValue="2";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_status_filter_invalid:
			((TextView)statusFilter.getChildAt(1)).setText("无效学时");
			statusValue="3";
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		case R.id.tv_status_filter_all:
			((TextView)statusFilter.getChildAt(1)).setText("全部");
			statusValue=null;
			subjectFilterLayout.setVisibility(View.GONE);
			statusFilterLayout.setVisibility(View.GONE);
			subjectFilterShown=false;
			statusFilterShown=false;
			page=1;
			loadRecords();
			break;
		default:
			break;
		}		
	}

	/**
	 * Caches a row's four labels in the row view's tag so recycled rows skip findViewById.
	 */
	class TrainDetailViewHolder {
		TextView nameView;
		TextView beginTimeView;
		TextView endTimeView;
		TextView classHourView;
	}

	class TrainDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		/**
		 * Every row reports id 0, so ids cannot tell rows apart.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainDetailViewHolder holder;
			// A recycled row is reused with the holder from its tag; otherwise the item layout is
			// inflated and a new holder is stored on it.
			if (convertView == null) {
				convertView = LinearLayout.inflate(TrainDetailActivity.this, R.layout.adapter_train_detail_item, null);
				holder = new TrainDetailViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.beginTimeView = (TextView) convertView.findViewById(R.id.item_begin_time);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.item_end_time);
				holder.classHourView = (TextView) convertView.findViewById(R.id.item_classhour);
				convertView.setTag(holder);
			} else {
				holder = (TrainDetailViewHolder) convertView.getTag();
			}

			final TrainDetailDto dto = records.get(position);
			holder.nameView.setText(String.format("%s-%s", dto.belongStage,dto.belongClass));
			holder.beginTimeView.setText(dto.signInTime);
			holder.endTimeView.setText(dto.signOutTime);
			// classHour is numeric text divided by 60 with integer division for the minutes label,
			// e.g. "150" shows 2分钟; null or empty shows 0, and non-numeric text makes
			// Integer.valueOf throw NumberFormatException.
			int classHour=0;
			if(dto.classHour!=null&&dto.classHour.length()>0){
				classHour=Integer.valueOf(dto.classHour)/60;
			}
			holder.classHourView.setText(dto.status+"\n"+classHour+"分钟");
			// Only invalid-hour rows get a tap handler that toasts dto.result; the else branch
			// clears the listener because a recycled view could still hold one from an earlier
			// invalid row.
			if("无效学时".equals(dto.status)){
				holder.classHourView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(TrainDetailActivity.this, dto.result, Toast.LENGTH_LONG).show();;
					}
				});
			} else {
				holder.classHourView.setOnClickListener(null);
			}
			return convertView;
		}
	}
	
	

	/**
	 * Acts only on REQUEST_TRAIN_DETAIL messages, after the base class has seen the message.
	 */
	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity, msg);

		if (msg.what == AppConfig.REQUEST_TRAIN_DETAIL) {
			NetworkTask task = (NetworkTask) msg.obj;
			// The branch taken when task.success is true handles a delivered result.
			if (task.success) {
				// Page 1 means a fresh load or a new filter, so earlier rows are dropped; later
				// pages append.
				if (page == 1) {
					records.clear();
				}
				
				records.addAll((ArrayList<TrainDetailDto>) task.result);
				if (records.size() > 0) {
					// Raw classHour values are summed before one division by 60, so the total can
					// exceed the sum of the per-row minutes: two rows of "90" show 1分钟 each, but
					// the total is 180/60 = 3.
					int hasLearn=0;
					for(TrainDetailDto trainDetailDto:records){
						if(trainDetailDto.classHour!=null&&trainDetailDto.classHour.length()>0){
							hasLearn+=Integer.valueOf(trainDetailDto.classHour);
						}
					}
					hasLearn=hasLearn/60;
					// The count shown is the rows loaded so far, not task.totalCount, so it grows
					// as each page arrives.
					countText.setText(records.size()+"条学习记录");
					durationText.setText("时长："+hasLearn+"分钟");
					loadingController.hide();
					adapter.notifyDataSetChanged();
					loadingController.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
					// keep fetching pages until all records are loaded
					if (records.size() < task.totalCount) {
						// With totalCount 120 and pageSize 50, pages 1, 2 and 3 bring the list to
						// 50, 100 and 120 rows, and the chain stops after page 3.
						page++;
						loadRecords();
					}
				} else {
					// The adapter is still notified so it reflects the emptied records before the
					// list view is hidden.
					adapter.notifyDataSetChanged();
					loadingController.showErrorNoRetry("暂无学习记录");
					loadingController.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					countText.setText("0条学习记录");
					durationText.setText("时长：0分钟");
				}
			} else {
				// On failure, records and page are kept and the retry listener resends the same
				// page and filters, so a failed continuation page resumes where it stopped.
				countText.setText("0条学习记录");
				durationText.setText("时长：0分钟");
				loadingController.showErrorWithRetry("学习记录加载失败,点击重试");
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Wraps the finished task in a Message keyed by its requestCode and posts it to handler, so
	 * results are processed in dispatchMessage rather than in the network callback.
	 */
	@Override
	protected void handleResponse(NetworkTask task) {
		Message message = new Message();
		message.what = task.requestCode;
		message.obj = task;
		handler.sendMessage(message);
	}
}
