/*
 * Base activity that, by default, places a custom action bar above each subclass layout and offers
 * a progress HUD, status bar tinting and a toast helper. onCreate builds a vertical container
 * holding the inflated action bar; the overridden setContentView then appends the subclass layout
 * under it. Action bar clicks are routed to overridable hooks for the title, left and right
 * controls. Overriding hasActionBar to return false skips the container and uses the layout
 * directly.
 */
package com.zenvozo.wylx.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.libproject.progressHUD.CwProgressHUD;
import cn.cloudwalk.libproject.util.DisplayUtil;
import cn.cloudwalk.libproject.util.LogUtils;
import cn.cloudwalk.libproject.util.SystemBarTintManager;

import com.zenvozo.wylx.R;

import unnamed.EventBusHolder;
import unnamed.FinishEvent;
import unnamed.NetworkTask;

public class TemplatedActivity extends BaseActivity {

	public CwProgressHUD progressHud;
	protected TextView titleText, rightText;
	protected ImageView leftButton, rightButton;
	protected View actionBarView;
	private LinearLayout contentLayout;
	protected SystemBarTintManager tintManager;

	@Override
	public void setContentView(final int layoutResID) {

		// Relies on onCreate having built contentLayout, so subclasses must call setContentView
		// only after super.onCreate.
		if (hasActionBar()) {
			View contentView = getLayoutInflater().inflate(layoutResID, null);

			// Added after the action bar, so the content fills the space below the fixed-height
			// bar.
			contentLayout.addView(contentView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			super.setContentView(contentLayout);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before any setContentView call, as the framework requires window features to
		// be set before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (hasActionBar()) {
			contentLayout = new LinearLayout(this);
			contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			actionBarView = getLayoutInflater().inflate(
					R.layout.cloudwalk_actionbar_layout, null);

			titleText = (TextView) actionBarView
					.findViewById(R.id.actionbar_title);
			leftButton = (ImageView) actionBarView
					.findViewById(R.id.actionbar_left_btn);
			rightButton = (ImageView) actionBarView
					.findViewById(R.id.actionbar_right_btn);
			rightText = (TextView) actionBarView
					.findViewById(R.id.actionbar_right_text);

			titleText.setOnClickListener(actionBarClickListener);
			leftButton.setOnClickListener(actionBarClickListener);
			rightButton.setOnClickListener(actionBarClickListener);
			rightText.setOnClickListener(actionBarClickListener);

			// The bar's height is 50dp converted to pixels for the current screen density.
			contentLayout.addView(actionBarView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
							this, 50)));
			contentLayout.setClipToPadding(false);
			contentLayout.setFitsSystemWindows(true);
		}

		// The later setCancellable(false) overrides the earlier true, so the HUD ends up not
		// cancellable.
		progressHud = CwProgressHUD.create(this)
				.setStyle(CwProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.cloudwalk_faceverifying))
				.setCancellable(true).setAnimationSpeed(2)
				.setCancellable(false).setDimAmount(0.5f);
		initTintManager();
	}

	private void initTintManager() {
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(false);
		tintManager.setTintColor(getResources().getColor(R.color.green));
	}

	@Override
	public void setTitle(CharSequence title) {
		if (hasActionBar()) {
			titleText.setText(title);
			// Clears any background drawable on the title view, so only the text is shown.
			titleText.setBackgroundDrawable(null);
		} else {
			super.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource and goes through the CharSequence overload, so titles set by id
		// also reach the custom bar.
		setTitle(getText(titleId));
	}

	protected boolean hasActionBar() {
		return true;
	}

	public void onClickTitle(View v) {

	}

	public void onLeftClick(View v) {

		// Besides closing this screen, posts a FinishEvent on the shared event bus so that any
		// registered subscribers can react.
		finish();
		EventBusHolder.getInstance().post(new FinishEvent());
	}

	public void onRightClick(View v) {

	}

	/**
	 * Assigned when the object is constructed, so it is already set when onCreate attaches it. The
	 * right button and the right text both lead to onRightClick.
	 */
	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.actionbar_left_btn) {
				onLeftClick(v);
			}
			if (viewId == R.id.actionbar_title) {
				onClickTitle(v);
			}
			if (viewId == R.id.actionbar_right_btn
					|| viewId == R.id.actionbar_right_text) {
				onRightClick(v);
			}
		}
	};

	@Override
	protected void handleResponse(final NetworkTask task) {


	}

	@Override
	public void onDestroy() {
		// Dismisses a HUD that is still showing before the activity is torn down.
		if (progressHud != null && progressHud.isShowing())
			progressHud.dismiss();

		LogUtils.LOGE("TemplatedActivity", "onDestroy");
		super.onDestroy();
	}

	public void showToast(String msg) {
		// Concatenating with "" turns a null message into the text "null" rather than passing
		// null.
		Toast.makeText(this, "" + msg, Toast.LENGTH_LONG).show();
	}
}
