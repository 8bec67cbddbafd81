/*
 * Shows a grid of positions passed in by the caller and returns the one the user taps. The
 * "positions" extra holds zero-based indices, and each cell displays its index plus one. A tap
 * puts the stored index in the "position" extra, sets result code 1 and finishes. No network
 * request is made, so handleResponse is empty and dispatchMessage only defers to the base class.
 */
package com.zenvozo.wylx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;

import java.util.ArrayList;

import unnamed.NetworkTask;

public class UnanswerActivity extends BaseActivity {

	/**
	 * Zero-based indices from the caller; e.g. [0, 4, 9] shows cells 1, 5 and 10, and tapping the
	 * second cell returns 4.
	 */
	private ArrayList<Integer> positions;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unanswer);
		initViews();
	}
	
	private void initViews() {
		positions = (ArrayList<Integer>) getIntent().getSerializableExtra("positions");

		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new PositionAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", positions.get(position));
				setResult(1, intent);
				finish();
			}
		});
	}
	
	class PositionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return positions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call without reusing convertView.
			View view = LinearLayout.inflate(UnanswerActivity.this, R.layout.adapter_unanswer_grid_item, null);
			TextView txtIndex = (TextView) view.findViewById(R.id.item_index);
			txtIndex.setText("" + (positions.get(position) + 1));
			return view;
		}
	}

	@Override
	protected void handleResponse(NetworkTask task) {

	}

	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity, msg);
	}
}
