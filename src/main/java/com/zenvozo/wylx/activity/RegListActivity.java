/*
 * Shows the registrations passed in the "reglist" extra as a serialized List<RegDto> and returns
 * the one the user taps. RegAdapter binds each RegDto to a recycled row through ViewHolder,
 * choosing an icon from the business name and a text colour from the learning status. Tapping a
 * row sets RESULT_OK with that entry's stucode in the "stucode" extra and closes the screen, so a
 * caller that started it for a result receives the choice.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.RegDto;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TitleBar.Mode;

import java.util.List;

import unnamed.NetworkTask;

/**
 * 考生报名
 *
 */
public class RegListActivity extends BaseActivity {

	private ListView listView;

	private RegAdapter adapter;

	/**
	 * Filled from the intent before the adapter is set; the adapter reads it for the count and for
	 * every row.
	 */
	List<RegDto> regList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reglist);

		TitleBar titleBar = (TitleBar) findViewById(R.id.about_titlebar);
		titleBar.configure("选择培训类型", Mode.MODE_BACK, new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegListActivity.this.finish();
			}
		});

		listView = (ListView) findViewById(R.id.item_list);


		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("reglist")) {
			// The cast is unchecked, so the extra must hold a serialized list of RegDto.
			regList = (List<RegDto>) extras.getSerializable("reglist");


		}

		adapter = new RegAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void handleResponse(NetworkTask task) {

	}

	/**
	 * Reads regList directly, so each list position is an index into that list.
	 */
	class RegAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return regList.size();
		}

		@Override
		public Object getItem(int position) {
			return regList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row inflates item_reg and caches its child views in a ViewHolder kept as the
			// view's tag; a recycled row reuses that holder.
			if (convertView == null) {
				convertView = LinearLayout.inflate(RegListActivity.this, R.layout.item_reg, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.iv_reg);
				holder.busName = (TextView) convertView.findViewById(R.id.tv_busName);
				holder.busOrg = (TextView) convertView.findViewById(R.id.tv_busOrg);
				holder.regTime = (TextView) convertView.findViewById(R.id.tv_regTime);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.busName.setText(regList.get(position).getBusName());
			holder.busOrg.setText(regList.get(position).getBusOrg());
			holder.regTime.setText(regList.get(position).getRegistTime());
			holder.icon.setImageResource(pickIcon(regList.get(position).getBusName()));
			// The listener is set again on each bind, so a recycled row returns the entry at its
			// current position, not the one it was built for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("stucode", regList.get(position).getStucode());
					setResult(RESULT_OK, data);
					RegListActivity.this.finish();
				}
			});
			holder.status.setText(regList.get(position).getLearnstatusName());

			// Only the status "学习中" shows green; any other value, including null, shows gray.
			if ("学习中".equals(regList.get(position).getLearnstatusName())){
				holder.status.setTextColor(Color.GREEN);
			} else {
				holder.status.setTextColor(Color.GRAY);
			}

			return convertView;
		}
		/**
		 * Checks substrings in order: "理论培训" gives the theory icon, any of the three education
		 * names gives the safety icon, and any other non-empty name gets the continuing-education
		 * icon. An empty or null name falls back to the theory icon.
		 */
		private int pickIcon(String busName) {
			if (!TextUtils.isEmpty(busName)) {
				if (busName.contains("理论培训")) {
					return R.drawable.ic_theory_edu;//理论培训

				} else if (busName.contains("满分教育") || busName.contains("审验教育") || busName.contains("专项教育")) {
					return R.drawable.ic_safe_edu;//安全教育
				} else {
					return R.drawable.ic_continue_edu;
				}
			}
			return R.drawable.ic_theory_edu;
		}

	}

	/**
	 * Holds one row's child views so that getView skips findViewById when a row is reused.
	 */
	class  ViewHolder {
		ImageView icon;
		TextView busName;
		TextView busOrg;
		TextView regTime;
		TextView status;
	}
}
