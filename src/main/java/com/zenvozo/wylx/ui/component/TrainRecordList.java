/*
 * Shows training records as inflated rows inside a container layout, with a divider between
 * neighbouring rows. setTrainRecords() clears the container and rebuilds every row from the given
 * list; each row passes its record to the listener registered through setOnItemClickListener().
 * The listener is looked up at click time, so it can be set before or after the records.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.TrainRecordDto;

import java.util.ArrayList;

public class TrainRecordList extends LinearLayout {
	LinearLayout container;
	private ArrayList<TrainRecordDto> records;
	private OnItemClickListener itemClickListener;

	public TrainRecordList(Context context) {
		super(context);
		initView();
	}

	public TrainRecordList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// 获得控件容器
		container = (LinearLayout) LinearLayout.inflate(getContext(),
				R.layout.component_train_record_list, null);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Expects records to be non-null, as setTrainRecords() ensures.
	 */
	private void addRecordItems() {
		int count = records.size();
		// 遍历数据
		for (int i = 0; i < count; i++) {
			// Final so the click listener below captures this iteration's record.
			final TrainRecordDto record = records.get(i);
			// 培训记录条目
			LinearLayout itemview = (LinearLayout) LinearLayout.inflate(
					getContext(), R.layout.component_train_record_list_item,
					null);
			itemview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onItemClick(record);
				}
			});
			TextView tvName = (TextView) itemview.findViewById(R.id.item_name);
			TextView tvPeriod = (TextView) itemview
					.findViewById(R.id.item_period);
			TextView tvTotaltime = (TextView) itemview
					.findViewById(R.id.item_totaltime);
			tvName.setText(record.examname);
			// An empty string counts as 0; the value is divided by 60 with truncation, so "150"
			// shows 2 and "59" shows 0. A non-numeric string makes parseLong throw
			// NumberFormatException.
			long period = Long.parseLong(TextUtils.isEmpty(record.period) ? "0"
					: record.period) / 60;
			tvPeriod.setText(String.format("额定学时:%d小时", period));
			long totalTime = Long
					.parseLong(TextUtils.isEmpty(record.totaltime) ? "0"
							: record.totaltime) / 60;
			tvTotaltime.setText(String.format("完成学时:%d小时", totalTime));
			container.addView(itemview, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// 如果不是最后一条数据
			// 加入分割条
			if (i < count - 1) {
				container.addView(LinearLayout.inflate(getContext(),
						R.layout.component_divider, null), new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public void setTrainRecords(ArrayList<TrainRecordDto> records) {
		this.records = records;
		// The new list replaces the items shown; a null or empty one leaves none.
		container.removeAllViews();
		if (records != null && records.size() > 0) {
			addRecordItems();
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.itemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(TrainRecordDto record);
	}
}
