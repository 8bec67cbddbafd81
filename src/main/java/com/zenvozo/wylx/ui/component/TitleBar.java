/*
 * Builds a title bar from the component_titlebar layout, with a left button, a right button and a
 * title text arranged by a mode value. The two-argument constructor reads mode and title from XML
 * before initView() inflates and arranges the views; configure() rearranges them later and, like
 * setOnClickListener, hands one listener to both buttons through updateButtons(). Each button's
 * tag holds the mode as an Integer.
 */
package com.zenvozo.wylx.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;

/**
 * 通用标题栏控件
 */
public class TitleBar extends FrameLayout {

	/**
	 * This constructor and the three-argument one read no attributes: the bar starts in
	 * MODE_MENU without a title until configure() sets them.
	 */
	public TitleBar(Context context) {
		super(context);
		initView();
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// get attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TitleBar);
		// Mode falls back to MODE_MENU and title to null when the attributes are absent; both are
		// set before initView() because it reads them.
		mode = a.getInt(R.styleable.TitleBar_tbMode, Mode.MODE_MENU);
		title = a.getString(R.styleable.TitleBar_tbTitle);
		a.recycle();

		initView();
	}

	/**
	 * initView() handles only MODE_MENU and MODE_BACK; MODE_HIDE_LEFT is applied only by
	 * configure(), and any other value leaves the layout's own visibilities.
	 */
	public static class Mode {
		// 双按钮
		public static int MODE_MENU = 0;
		// 返回
		public static int MODE_BACK = 1;
		// 不显示左按钮
		public static int MODE_HIDE_LEFT = 2;
	}

	private int mode;
	private String title;
	private Activity activity;
	private OnClickListener clickListener;

	/*
	 * 内部处理返回按钮事件，如果用户设置了其它处理事件，则覆盖此事件
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.title_btn_left) {
				// Unboxes the mode tag; this listener stays on the left button only until
				// configure() or setOnClickListener() replaces it.
				int mode = ((Integer) view.getTag()).intValue();
				// activity is the bar's context when that is an activity, set in initView().
				if (mode == Mode.MODE_BACK && TitleBar.this.activity != null) {
					TitleBar.this.activity.finish();
				}
			}
		}
	};

	/**
	 * 初始化标题栏
	 */
	private void initView() {
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		// 添加UI
		addView(LinearLayout.inflate(getContext(), R.layout.component_titlebar,
				null));

		ImageButton btnLeft = (ImageButton) findViewById(R.id.title_btn_left);
		ImageButton btnRight = (ImageButton) findViewById(R.id.title_btn_right);
		if (mode == Mode.MODE_MENU) {
			TextView tv = (TextView) findViewById(R.id.title_name);
			tv.setText(title);
			btnRight.setVisibility(View.VISIBLE);
			btnLeft.setImageResource(R.drawable.ic_titlebar_menu);
		} else if (mode == Mode.MODE_BACK) {
			btnLeft.setImageResource(R.drawable.ic_common_back);
			btnLeft.setVisibility(View.VISIBLE);
			TextView titleText = (TextView) findViewById(R.id.title_name);
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
		}
		btnLeft.setTag(Integer.valueOf(mode));

		// 设置事件
		btnLeft.setOnClickListener(backListener);
	}

	/**
	 * 设置两个按钮的属性，包括点击事件
	 */
	private void updateButtons() {
		ImageButton left = (ImageButton) findViewById(R.id.title_btn_left);
		ImageButton right = (ImageButton) findViewById(R.id.title_btn_right);
		if (mode == Mode.MODE_MENU) {
		} else if (mode == Mode.MODE_BACK) {
		}
		// Both buttons receive the same tag and listener whatever the mode, which replaces
		// backListener on the left button.
		left.setTag(Integer.valueOf(mode));
		left.setOnClickListener(clickListener);
		right.setTag(Integer.valueOf(mode));
		right.setOnClickListener(clickListener);
	}

	/**
	 * 配置标题栏。提供一个便捷的方法配置整个标题栏。
	 * 
	 * @param title
	 *            标题文字
	 * @param mode
	 *            模式(参考TitleBar.Mode.MODE_MENU 和TitleBar.Mode.MODE_BACK)
	 * @param l
	 *            控件点击事件监听器
	 */
	public void configure(String title, int mode, OnClickListener l) {
		// Fields are updated first because updateButtons() tags both buttons with this.mode.
		this.title = title;
		this.mode = mode;
		// 设置标题文字
		TextView titleText = (TextView) findViewById(R.id.title_name);
		titleText.setText(this.title);
		if (this.mode == Mode.MODE_MENU) {
			ImageButton btnLeft = (ImageButton) findViewById(R.id.title_btn_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setImageResource(R.drawable.ic_titlebar_menu);
			ImageButton btnRight = (ImageButton) findViewById(R.id.title_btn_right);
			btnRight.setVisibility(View.VISIBLE);
		} else if (this.mode == Mode.MODE_BACK) {
			ImageButton btnLeft = (ImageButton) findViewById(R.id.title_btn_left);
			btnLeft.setImageResource(R.drawable.ic_common_back);
			btnLeft.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			ImageButton btnRight = (ImageButton) findViewById(R.id.title_btn_right);
			btnRight.setVisibility(View.INVISIBLE);
		} else if (this.mode == Mode.MODE_HIDE_LEFT) {
			ImageButton btnLeft = (ImageButton) findViewById(R.id.title_btn_left);
			btnLeft.setVisibility(View.INVISIBLE);
			ImageButton btnRight = (ImageButton) findViewById(R.id.title_btn_right);
			btnRight.setVisibility(View.VISIBLE);
		}

		this.clickListener = l;
		updateButtons();
	}

	/**
	 * Overridden so a listener set on the bar goes to its two buttons instead of to the bar
	 * itself.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		updateButtons();
	}
}
