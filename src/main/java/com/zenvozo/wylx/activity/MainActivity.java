/*
 * MainActivity hosts four tab fragments under a bottom tab bar, and a title bar whose buttons
 * change with the selected tab and the login state. A drop-down pop window picks the course
 * category shown by the first fragment. Network tasks report back through handleResponse, which
 * posts to mHandler so that dispatchMessage can react by request code: update check, activation,
 * face upload, and a silent re-login that refreshes AppConfig.studentInfo and AppConfig.token. On
 * the first resume and on each RefreshEvent, checkUserStatus reloads the stored student info and
 * rule, and may prompt for activation or face collection, which lead to activate or to the
 * liveness flow and then collectFace. Login state lives in static AppConfig fields, which the tab
 * logic reads and the back-press exit clears.
 */
package com.zenvozo.wylx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.StudentInfo;
import com.zenvozo.wylx.dialog.ActivateDialog;
import com.zenvozo.wylx.dialog.MyAlertDilaog;
import com.zenvozo.wylx.fragment.BaseFragment;
import com.zenvozo.wylx.fragment.MyCourseFragment;
import com.zenvozo.wylx.fragment.OnlinePracticeFragment;
import com.zenvozo.wylx.fragment.SysSettingsFragment;
import com.zenvozo.wylx.fragment.UserCenterFragment;
import com.zenvozo.wylx.ui.component.BottomTabBar;
import com.zenvozo.wylx.ui.component.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.DeviceUtil;
import unnamed.LoginPreferences;
import unnamed.EventBusHolder;
import unnamed.ImageUtil;
import unnamed.LiveConfig;
import unnamed.LocalDataReader;
import unnamed.LoginTask;
import unnamed.NetworkTask;
import unnamed.RefreshEvent;
import unnamed.StudentLoginTask;
import unnamed.UpdateTask;
import unnamed.UploadPhotoTask;

public class MainActivity extends BaseActivity {
	/**
	 * Largest gap, in milliseconds, between two back presses that still counts as a request to
	 * exit.
	 */
	private static final long EXIT_INTERVAL = 2000;
	private BottomTabBar bottomTabBar;
	/**
	 * List index equals bottom tab position: 0 course, 1 practice, 2 user center, 3 settings.
	 * switchFragment and refreshCourseList depend on the order set in initFragments.
	 */
	private ArrayList<BaseFragment> fragments;
	private TitleBar titleBar;
	/**
	 * The visibility of this view is the only record of whether the category pop window is open.
	 */
	private View popWindowView;
	private View shadowView;
	/**
	 * Category shown in the course fragment; onBtnClick reloads the list only when a different one
	 * is picked.
	 */
	private String selectedCategory = "jsll";
	/**
	 * Limits the checkUserStatus call in onResume to the first resume; later checks come from
	 * RefreshEvent.
	 */
	private boolean firstResume = true;
	private ActivateDialog activateDialog;

	private MyAlertDilaog alertDialog;
	/**
	 * Time of the last back press that showed the exit toast; 0 means there has been no press yet.
	 */
	private long lastBackPressTime = 0;
	private MessageHandler<MainActivity> mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives
		// RefreshEvent only while the activity exists.
		EventBusHolder.getInstance().register(this);
		initViews();
	}

	private void initViews() {
		// Must exist before any network task starts, because handleResponse posts every reply to
		// it.
		mHandler = new MessageHandler<MainActivity>(this);
		displayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.ad_test)
				.showImageForEmptyUri(R.drawable.ad_test).cacheInMemory(true)
				.cacheOnDisc(true).build();
		fragments = new ArrayList<BaseFragment>();
		titleBar = (TitleBar) findViewById(R.id.main_titlebar);
		
		// The left button toggles the category pop window and the right one opens the web page;
		// popWindowView is read only at click time, after initShadowView has set it.
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.title_btn_left) {
					if (popWindowView.getVisibility() == View.INVISIBLE) {
						showPopWindow();
					} else {
						hidePopWindow();
					}
				} else if(v.getId() == R.id.title_btn_right){
					openBrowser();
				}
			}
		});
		// With a non-empty token the left button is hidden and the new listener handles only the
		// right one, so the category menu is offered only while logged out.
		if(!TextUtils.isEmpty(AppConfig.token)){
			titleBar.configure("无忧乐行", TitleBar.Mode.MODE_HIDE_LEFT, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.title_btn_right){
						openBrowser();
					}
				}
			});
		}

		// shadow
		initShadowView();
		// bottombar
		bottomTabBar = (BottomTabBar) findViewById(R.id.main_bottombar);
		bottomTabBar.setElasticEnabled(false);
		bottomTabBar.setTextColors(0xff949494, 0xff0f79e7);
		// The second argument of each addTab matches that tab's index in fragments.
		bottomTabBar.addTab("我的课程", 0, R.drawable.ic_bottombar_my_course_n,
				R.drawable.ic_bottombar_my_course_f);
		bottomTabBar.addTab("在线练习", 1,
				R.drawable.ic_bottombar_practice_online_n,
				R.drawable.ic_bottombar_practice_online_f);
		bottomTabBar.addTab("个人中心", 2, R.drawable.ic_bottombar_user_center_n,
				R.drawable.ic_bottombar_user_center_f);
		bottomTabBar.addTab("设置", 3, R.drawable.ic_bottombar_settings_n,
				R.drawable.ic_bottombar_settings_f);
		final View rlParent = findViewById(R.id.container);
		// Lays the tabs out over the full screen width before each draw of the container; the
		// listener stays registered, so this runs on every pre-draw pass, and returning true lets
		// the draw go ahead.
		rlParent.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						bottomTabBar.layoutTabs(DeviceInfo.screenWidth, 0);
						return true;
					}
				});

		bottomTabBar.setOnNavTabSelectedListener(new BottomTabBar.OnNavTabSelectedListener() {
					@Override
					public void onTabSelected(int lastSelectedPos,
							int curSelectedPos) {
						// Tab 0 uses menu mode only for guests, and the click handler checks the
						// token again, so the menu button does nothing once a token exists.
						if (curSelectedPos == 0) {
							titleBar.configure("无忧乐行",TextUtils.isEmpty(AppConfig.token)?TitleBar.Mode.MODE_MENU:TitleBar.Mode.MODE_HIDE_LEFT, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(TextUtils.isEmpty(AppConfig.token) && v.getId() == R.id.title_btn_left){
										if (popWindowView.getVisibility() == View.INVISIBLE) {
											showPopWindow();
										} else {
											hidePopWindow();
										}
									}else if(v.getId() == R.id.title_btn_right){
										openBrowser();
									}
								}
							});
						} else if (curSelectedPos == 1) {
							titleBar.configure("在线练习", TitleBar.Mode.MODE_HIDE_LEFT, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(v.getId() == R.id.title_btn_right){
										openBrowser();
									}
								}
							});
						} else if (curSelectedPos == 2) {
						
							// Guests can't open the user center: the bar goes back to the previous
							// tab and the login screen opens, and the return skips the fragment
							// switch, so the visible fragment doesn't change.
							if (TextUtils.isEmpty(AppConfig.token)) {
								bottomTabBar.selectTab(lastSelectedPos, false);
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								return;
							} else {
								titleBar.configure("个人中心", TitleBar.Mode.MODE_HIDE_LEFT, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(v.getId() == R.id.title_btn_right){
											openBrowser();
										}
									}
								});
							}
						} else if (curSelectedPos == 3) {
							titleBar.configure("设置", TitleBar.Mode.MODE_HIDE_LEFT, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(v.getId() == R.id.title_btn_right){
										openBrowser();
									}
								}
							});
						}
						// Every completed tab change closes the pop window before swapping
						// fragments.
						hidePopWindow();
						// Both positions index straight into fragments, so tab positions must stay
						// within 0 to 3.
						switchFragment(fragments.get(lastSelectedPos),
								fragments.get(curSelectedPos));
					}
				});

		initFragments();
	}

	private void initShadowView() {
		popWindowView = findViewById(R.id.main_pop_window);
		shadowView = findViewById(R.id.main_shadow);
		shadowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopWindow();
			}
		});
	}

	/**
	 * Creates all four fragments up front but adds only the first; switchFragment adds each of the
	 * others on its first visit.
	 */
	private void initFragments() {
		fragments.add(new MyCourseFragment());
		fragments.add(new OnlinePracticeFragment());
		fragments.add(new UserCenterFragment());
		fragments.add(new SysSettingsFragment());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_fragment_container, fragments.get(0)).commit();
	}

	/**
	 * Fragments are hidden rather than replaced, so each keeps its view once added. For example,
	 * going from tab 0 to tab 1 the first time hides 0 and adds 1; going back from 1 to 0 hides 1
	 * and shows 0.
	 */
	private void switchFragment(Fragment from, Fragment to) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (!to.isAdded()) {
			fragmentTransaction.hide(from)
					.add(R.id.main_fragment_container, to).commit();
		} else {
			fragmentTransaction.hide(from).show(to).commit();
		}
	}

	/**
	 * 重新显示到最前端中掉调用 如果你设定了特定的Intent.FLAG_ACTIVITY，则会调用此方法
	 * 
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String intentString = intent.getStringExtra("state");
		// After a login the activity restarts itself, so the title bar, tabs and fragments are
		// built again with the new token.
		if ("loginSuccess".equals(intentString)) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	private void showPopWindow() {
		shadowView.setVisibility(View.VISIBLE);
		popWindowView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.main_pop_window_top_in);
		popWindowView.setAnimation(animation);

	}

	private void hidePopWindow() {
		// The guard means calls made while the window is already hidden, such as on every tab
		// change, don't replay the exit animation.
		if (popWindowView.getVisibility() != View.INVISIBLE) {
			shadowView.setVisibility(View.INVISIBLE);
			popWindowView.setVisibility(View.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.main_pop_window_top_out);
			popWindowView.setAnimation(animation);
		}

	}

	/**
	 * The cast depends on index 0 holding the MyCourseFragment added in initFragments.
	 */
	private void refreshCourseList(String category) {
		((MyCourseFragment) fragments.get(0)).showStages(category,false);
	}

	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		super.dispatchMessage(activity,msg);
		// A true task.success is the branch that reads task.result as UpdateTask.UpdateInfo;
		// otherwise only a retry toast is shown.
		if(msg.what==AppConfig.CHECK_UPDATE){
			NetworkTask task= (NetworkTask) msg.obj;
			if(task.success){
				handleUpdateInfo((UpdateTask.UpdateInfo) task.result);
			}else{
				Toast.makeText(activity, "检查更新失败,请重试", Toast.LENGTH_LONG).show();
			}
		}
		if(msg.what==AppConfig.ACTIVATE)
		{
			// The progress dialog opened by activate is dismissed and dropped before the result is
			// read, on success and on failure alike.
			if(progressDialog!=null&&progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog=null;
			}
			NetworkTask task= (NetworkTask) msg.obj;
			
			// On a true task.success, activate is set to "1" in memory and the account is logged
			// in again so the stored StudentInfo is replaced by the server copy.
			if(task.success){
				Toast.makeText(MainActivity.this, "激活成功", Toast.LENGTH_LONG).show();
				AppConfig.studentInfo.activate="1";
				//更新下用户信息
				loginWithStoredAccount();
				
			}else{
				// The failure toast reads code then message, for example code 500 with message "x"
				// gives "500:x".
				Toast.makeText(MainActivity.this, String.format("%d:%s",task.code,task.message), Toast.LENGTH_LONG).show();
			}
			
		}
		if(msg.what==AppConfig.UPLOAD_FACE)
		{
			// Same as for activation: the progress dialog opened by collectFace closes whatever
			// the outcome.
			if(progressDialog!=null&&progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog=null;
			}
			NetworkTask task= (NetworkTask) msg.obj;
			
			// On a true task.success, faceUrl is set to "1" so checkUserStatus no longer asks
			// for face collection before the fresh login result arrives.
			if(task.success){
				Toast.makeText(MainActivity.this, "人脸采集成功", Toast.LENGTH_LONG).show();
				AppConfig.studentInfo.faceUrl="1";
				//更新下用户信息
				loginWithStoredAccount();
				
			}else{
				Toast.makeText(MainActivity.this, String.format("%d:%s",task.code,task.message), Toast.LENGTH_LONG).show();
			}
		}
		// Reply to loginWithStoredAccount. On success the server's StudentInfo replaces the global
		// one, its token becomes AppConfig.token, and it is stored locally; on failure nothing
		// changes and no message is shown.
		if(msg.what==AppConfig.STUDENT_LOGIN)
		{
			NetworkTask task= (NetworkTask) msg.obj;
			if(task.success){
				AppConfig.studentInfo = (StudentInfo) task.result;
				if(AppConfig.studentInfo!=null)
				{
					AppConfig.token = AppConfig.studentInfo.token;
					LocalDataReader.saveStudentInfo(AppConfig.studentInfo);
				}
			}
		}
	}
	
	/**
	 * Logs in again with the last stored credentials; if either one is empty no request is sent,
	 * and the flags set in memory by the caller stay as they are.
	 */
	private void loginWithStoredAccount() {
		String account = LoginPreferences.getLastUserName(getApplicationContext());
		String password = LoginPreferences.getLastUserPwd(getApplicationContext());
		
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			StudentLoginTask task = new StudentLoginTask(this);
			task.requestCode = AppConfig.STUDENT_LOGIN;
			StudentLoginTask.LoginParams params = new StudentLoginTask.LoginParams();
			// The stored user name is sent as the identity number.
			params.idNumber = account;
			params.password = password;
			task.payload = params;
			task.execute();
			
		}
	
	}


	@Override
	protected void handleResponse(NetworkTask task) {
		// Responses are posted to mHandler so that dispatchMessage runs through it; msg.what
		// carries task.requestCode, and each branch below compares it with the request code it expects.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	/**
	 * Handles the three category buttons in the pop window. Choosing the current category only
	 * closes the window; choosing another stores it, closes the window and reloads the course
	 * list.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.main_popwindow_dlaq:
			if (selectedCategory.equals("dlaq")) {
				hidePopWindow();
			} else {
				selectedCategory = "dlaq";
				hidePopWindow();
				refreshCourseList("dlaq");
			}
			break;
		case R.id.main_popwindow_jsll:
			if (selectedCategory.equals("jsll")) {
				hidePopWindow();
			} else {
				selectedCategory = "jsll";
				hidePopWindow();
				refreshCourseList("jsll");
			}
			break;
		case R.id.main_popwindow_jxjy:
			if (selectedCategory.equals("jxjy")) {
				hidePopWindow();
			} else {
				selectedCategory = "jxjy";
				hidePopWindow();
				refreshCourseList("jxjy");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open pop window; the exit logic runs only when the window is
		// already closed.
		if (popWindowView.getVisibility() == View.VISIBLE) {
			hidePopWindow();
		} else {
			final long currentTime = System.currentTimeMillis();
			// Two presses within EXIT_INTERVAL (2000 ms) exit. A press 2500 ms after the last one only
			// shows the toast and restarts the window.
			if (currentTime - lastBackPressTime > EXIT_INTERVAL) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// A fresh timestamp is taken here, so the two-second window starts after the
				// toast.
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// Exiting clears the login state held in AppConfig before the activity finishes.
				AppConfig.token=null;
				AppConfig.studentInfo=null;
				finish();
			}
		}
	}

	/**
	 * Handles the update reply by mustUpdate: -1 shows an up-to-date toast, 0 offers an optional
	 * update, and 1 shows the forced dialog; any other value shows nothing. The message combines
	 * the installed version, the new version and the update content.
	 */
	private void handleUpdateInfo(UpdateTask.UpdateInfo updateInfo) {
		String version = DeviceUtil.getAppVersionName(getApplicationContext());
		if (updateInfo.mustUpdate == -1) {
			Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		} else if (updateInfo.mustUpdate == 0) {
			String updateContent = updateInfo.content;
			String message = String.format(
					"当前版本%s,有新版本%s可更新,%s,是否升级?", version, updateInfo.version,
					updateContent);
			showUpdateDialog(message, updateInfo.url, updateInfo.version, false);
		} else if (updateInfo.mustUpdate == 1) {
			String updateContent = updateInfo.content;
			String message = String.format(
					"当前版本%s,有新版本%s可更新,%s,是否升级?", version, updateInfo.version,
					updateContent);
			showUpdateDialog(message, updateInfo.url, updateInfo.version, true);
		}

	}

	private void showUpdateDialog(String message, final String url,
			final String version, boolean forceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// The dialog can't be dismissed with back or an outside touch, so the user must choose one
		// of its buttons.
		builder.setCancelable(false);
		builder.setTitle("发现新版本");
		builder.setMessage(message);
		if (forceUpdate) {
			// In forced mode the only alternative to upgrading is closing the activity.
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});
			builder.setNegativeButton("立即升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Starts the download service with the package url as the "url" extra;
							// in forced mode the activity itself stays open.
							Intent startIntent = new Intent(MainActivity.this,
									DoUpdateService.class);
							startIntent.putExtra("url", url);
							startService(startIntent);
							Toast.makeText(MainActivity.this,
									"开始更新,通知栏查看下载状态", Toast.LENGTH_LONG).show();

						}
					});
		} else {
			builder.setPositiveButton("以后再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton("立即升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent startIntent = new Intent(MainActivity.this,
									DoUpdateService.class);
							startIntent.putExtra("url", url);
							startService(startIntent);
							Toast.makeText(MainActivity.this,
									"开始更新,通知栏查看下载状态", Toast.LENGTH_LONG).show();
						}
					});
		}
		builder.show();
	}
	/**
	 * Shared by activate and collectFace; dispatchMessage dismisses it and sets it to null when
	 * the ACTIVATE or UPLOAD_FACE reply arrives.
	 */
	private ProgressDialog progressDialog;

	private void openBrowser() {
		Intent intent = new Intent(this, WebActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning here after the login state was cleared moves the bar
		// off the user-center tab.
		resetTabIfLoggedOut();
		if (firstResume) {
			checkUserStatus();
		}
		firstResume = false;
	}

	/**
	 * When the token or student info is missing and tab 2 is selected, the bar moves to tab 0.
	 */
	private void resetTabIfLoggedOut() {
		if ((AppConfig.token == null || AppConfig.studentInfo == null)
				&& bottomTabBar.getCurrentSelectedPosition() == 2) {
			bottomTabBar.selectTab(0, true);
		}
	}

	/**
	 * Overwrites AppConfig.studentInfo and AppConfig.rule from local storage on every call.
	 * Activation is asked for first: student info present, activate empty and rule.studytype equal
	 * to 2. Otherwise face collection is asked for when there is no facePhoto, faceUrl is empty
	 * and rule.autoVerifyStyle is "6" or "1". A call shows at most one dialog.
	 */
	private void checkUserStatus() {
		AppConfig.studentInfo = LocalDataReader.loadStudentInfo();
		AppConfig.rule = LocalDataReader.loadRule();
		if (AppConfig.studentInfo != null
				&& TextUtils.isEmpty(AppConfig.studentInfo.activate)
				&& AppConfig.rule != null && AppConfig.rule.studytype == 2) {
			// 提示未激活
			showActivateDialog();
			return;
		} else if (AppConfig.studentInfo != null && AppConfig.studentInfo.facePhoto == null
				&& AppConfig.rule != null && TextUtils.isEmpty(AppConfig.studentInfo.faceUrl)
				&& ("6".equals(AppConfig.rule.autoVerifyStyle) || "1".equals(AppConfig.rule.autoVerifyStyle))) {
			showFaceCollectDialog();
			return;
		}
	}

	/**
	 * 显示激活对话框
	 */
	private void showActivateDialog() {
		// A dialog that is still visible is dismissed first, so repeated checks triggered by
		// RefreshEvent don't stack dialogs.
		if (null != activateDialog && activateDialog.isVisible()) {
			activateDialog.dismiss();
		}
		activateDialog = new ActivateDialog();
		activateDialog.setCancelable(false);
		Bundle bundle = new Bundle();
		activateDialog.setArguments(bundle);
		activateDialog.setOnActviteListener(new ActivateDialog.ActivateListener() {

			@Override
			public void onActivate(int flag, String cardNum, String password) {
				// Only flag 0 leads to activation; other flags do nothing here.
				if (flag == 0) {
					// 激活
					activate(cardNum, password);
				}
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		activateDialog.show(fragmentTransaction, "df");
	}

	/**
	 * Reads registerId from AppConfig.studentInfo, which checkUserStatus required to be non-null
	 * before showing the dialog; the reply comes back under ACTIVATE.
	 */
	private void activate(String cardNum, String password) {
		// Passing true for cancelable lets the user close this dialog while the request is still
		// running.
		progressDialog = ProgressDialog.show(this, null, "正在激活...", false, true);
		LoginTask task = new LoginTask(this);
		task.requestCode = AppConfig.ACTIVATE;
		LoginTask.LoginRequest params = new LoginTask.LoginRequest();
		params.cardCode = cardNum;
		params.password = password;
		params.registerId=AppConfig.studentInfo.registerId;
		task.payload = params;
		task.execute();
	}

	private void showFaceCollectDialog() {
		// As with the activate dialog, a visible earlier instance is dismissed before a new one is
		// created.
		if (null != alertDialog && alertDialog.isVisible()) {
			alertDialog.dismiss();
		}
		alertDialog = new MyAlertDilaog();
		alertDialog.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the confirm button starts liveness detection.
				if (v.getId() == R.id.btn_confirm) {
					startLiveDetection();
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("title", "人脸采集");
		bundle.putString("msg", "您尚未采集人脸，立即采集？");
		alertDialog.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		alertDialog.show(fragmentTransaction, "df");
	}

	/**
	 * The outcome depends only on images: a non-empty array is Base64-encoded, passed through
	 * ImageUtil.processPhoto and uploaded; null or empty arrays are ignored.
	 */
	ResultCallBack liveCallback = new ResultCallBack() {

		@Override
		public void result(boolean success, boolean flag, String errorMsg,
				double matchRate, int errorCode, byte[] images,
				byte[] photoData, HashMap<Integer, byte[]> resultMaps) {
			if (null != images && images.length > 0) {
				String encodeStr = Base64Util.encode(images);
				encodeStr = ImageUtil.processPhoto(encodeStr);
				collectFace(encodeStr);
			}

		}
	};

	/**
	 * The five action codes and the LiveConfig values are passed to Bulider as they stand, and
	 * liveCallback receives the result.
	 */
	private void startLiveDetection() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(1005);
		list.add(1002);
		list.add(1003);
		list.add(1000);
		list.add(1001);
		Bulider bulider = new Bulider();
		bulider.setLicence(LiveConfig.encodedToken).isResultPage(true)
				.setLives(list, LiveConfig.liveCount, true, true, LiveConfig.liveLevel)
				.setResultCallBack(liveCallback)
				.startActivity(this, LiveStartActivity.class);
	}

	/**
	 * The reply comes back under UPLOAD_FACE and is handled by the face branch of dispatchMessage;
	 * the identity number comes from AppConfig.studentInfo.
	 */
	private void collectFace(String encodeStr) {
		progressDialog = ProgressDialog.show(this, null, "正在采集人脸...", false, true);
		UploadPhotoTask task = new UploadPhotoTask(this);
		task.requestCode = AppConfig.UPLOAD_FACE;
		UploadPhotoTask.UploadPhotoParams params = new UploadPhotoTask.UploadPhotoParams();
		params.idNumber = AppConfig.studentInfo.idNumber;
		params.photo = encodeStr;
		task.payload = params;
		task.execute();
	}

	/**
	 * Runs checkUserStatus on the main thread, so the activation or face dialogs can appear again
	 * after the first resume.
	 */
	public void onEventMainThread(RefreshEvent event) {
		checkUserStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHolder.getInstance().unregister(this);
	}
}
