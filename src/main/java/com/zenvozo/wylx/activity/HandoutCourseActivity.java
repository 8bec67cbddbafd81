/*
 * Shows a courseware's handout pages as swipeable image fragments while a study timer runs, and
 * makes the learner pass an identity check to sign in, to sign out and when a timer alarm asks for
 * random verification. Each check branches on AppConfig.rule.autoVerifyStyle: styles "2" and "3"
 * fetch a picture verify code and submit the tapped coordinates, styles "1" and "4" open a
 * face-check dialog, and any other style asks for confirmation and starts a live capture. Captured
 * photos go to startVerify, which for some styles compares the face on a worker thread and then
 * uploads a record. Network tasks come back through handleResponse and uiHandler into
 * dispatchMessage, which branches on the message code and the request's signInType. The shared
 * fields verifyMode and remainingVerifyTimes carry one check across these callbacks: verifyMode
 * picks the record type, and the attempt count decides between retryVerify and a final suspend or
 * end record.
 */
package com.zenvozo.wylx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.dialog.FaceCheckDilaog;
import com.zenvozo.wylx.dialog.MyAlertOneButtonDilaog;
import com.zenvozo.wylx.dialog.RandomPictureCheckDilaog;
import com.zenvozo.wylx.fragment.BaseFragment;
import com.zenvozo.wylx.fragment.ImageFragment;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TransformViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.FinishEvent;
import unnamed.FaceService;
import unnamed.VerifyCodeTask;
import unnamed.ImageLoadTask;
import unnamed.SignInTask;
import unnamed.FragmentAdapterBase;
import unnamed.DeviceUtil;
import unnamed.ImageUtil;
import unnamed.EventBusHolder;

public class HandoutCourseActivity extends BaseCourseActivity {

	/**
	 * Pager with one ImageFragment per handout; its adapter reads the fragments list below.
	 */
	public TransformViewPager picViewPager;
	/**
	 * Filled once in initViews in handout order; HandoutPagerAdapter serves fragments from it by
	 * position.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private TitleBar titleBar;
	/**
	 * Number of handouts; stays 0 when the courseware has no handout list.
	 */
	private int pageCount;
	/**
	 * handleResponse posts each finished network task here with the task's requestCode as the
	 * message code, the same codes dispatchMessage tests.
	 */
	private MessageHandler<HandoutCourseActivity> uiHandler;
	/**
	 * One shared loading dialog: each check start overwrites it, and dispatchMessage dismisses and
	 * nulls it before handling a result.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Hidden when there is no token, because no timer or verification runs then.
	 */
	private View timerContainer;
	//1签到,2签退,3随机验证
	private int verifyMode = 1;
	/**
	 * Attempts left in the current check, parsed from rule.verifyTimes; if parsing fails it keeps
	 * its old value, which starts at 0.
	 */
	private int remainingVerifyTimes;
	
	/**
	 * Title for the picture check dialog and the retry prompt, chosen from verifyMode.
	 */
	private String verifyTypeName;
	/**
	 * Last photo passed to startVerify, sent again with the suspend or end record once no attempts
	 * remain.
	 */
	private String verifyImage;
	//人脸识别进度与结果处理
	@SuppressLint("HandlerLeak")
	Handler faceVerifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在识别
			case 3:
				// Styles 1 and 4 already have the face dialog open, so it shows its own
				// recognizing state; other styles use a progress overlay.
				if ("1".equals(AppConfig.rule.autoVerifyStyle)
						|| "4".equals(AppConfig.rule.autoVerifyStyle)) {
					faceCheckDialog.showRecognizing();
				} else {
					showProgress("正在人脸识别");
				}
				break;
			// 识别失败
			case 4:
				// Mode 4 and any unknown mode fall through to the sign-out title.
				if(verifyMode==1){
					verifyTypeName = "学习签到";
				}else if(verifyMode==3){
					verifyTypeName = "随机验证";
				}else if(verifyMode==2){
					verifyTypeName = "学习签退";
				}else{
					verifyTypeName = "学习签退";
				}
				// Callers usually spend the attempt before verifying, so with verifyTimes "3" the
				// first failure shows "剩余2次" and retries, and at 0 the outcome record is sent.
				if(remainingVerifyTimes>0){
					Toast.makeText(HandoutCourseActivity.this, (String)msg.obj+"，剩余"+remainingVerifyTimes+"次", Toast.LENGTH_LONG).show();
					retryVerify();
				}else{
					// validationFailed "1" selects a suspend record; any other value selects an
					// end record.
					if("1".equals(AppConfig.rule.validationFailed)){
						uploadSuspendRecordWithPhoto(verifyMode,verifyImage);
					}else{
						uploadEndRecordWithPhoto(verifyMode,verifyImage);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up views in it.
		setContentView(R.layout.activity_handout_course);
		verifyMode = 1;
		initViews();
		// Registers for FinishEvent; onDestroy unregisters it.
		EventBusHolder.getInstance().register(this);
	}

	private void initViews() {
		// Clears the inherited video fields, since this course shows images.
		videoId = null;
		videoTime = null;
		// The course extra is required: the lines below dereference it without a null check.
		courseware = (CoursewareDto) getIntent().getSerializableExtra("course");
		uiHandler = new MessageHandler<HandoutCourseActivity>(this);

		titleBar = (TitleBar) findViewById(R.id.handout_course_titlebar);
		titleBar.configure(courseware.name, TitleBar.Mode.MODE_BACK,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult();
					}
				});
		timerContainer = findViewById(R.id.timer_container);
		hourView = (TextView) findViewById(R.id.timer_hours);
		minuteView = (TextView) findViewById(R.id.timer_minutes);
		secondView = (TextView) findViewById(R.id.timer_seconds);
		if (courseware.handouts != null) {
			pageCount = courseware.handouts.size();
			// A null handout list leaves the pager empty rather than failing.
			for (int i = 0; i < pageCount; i++) {
				ImageFragment f = new ImageFragment(courseware.handouts.get(i));
				fragments.add(f);
			}
		}
		picViewPager = (TransformViewPager) findViewById(R.id.pic_brow_viewpgaer);
		picViewPager.setAdapter(new HandoutPagerAdapter(
				getSupportFragmentManager()));
		// Keeps three pages alive on each side on newer devices and only one on older ones, where
		// memory is tighter.
		if (DeviceUtil.isHoneycombOrLater()) {
			picViewPager.setOffscreenPageLimit(3);
		} else {
			picViewPager.setOffscreenPageLimit(1);
		}
		picViewPager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		//启用计时器验证
		if(!TextUtils.isEmpty(AppConfig.token)){
			learnStageId = getIntent().getStringExtra("learnstageId");
			// autoVerifyStyle must be non-null here because equals is called on it, unlike the
			// "1".equals tests elsewhere.
			if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3")){
				progressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, false);
				requestVerifyImage();
			}else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4")){
					// Result 0 is ignored; 2 means the learner cancelled sign-in and ends study;
					// other values do nothing.
					showFaceCheckDialog(1,new FaceCheckDilaog.FaceCheckResultListener() {
						
						@Override
						public void onResult(int result) {
							if(result==0){
								
							}else if(result==2){
								Toast.makeText(HandoutCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
								finishWithResult();
							}
						}
					});
			}else{
				showAlertDialog("学习签到", "需要进行人脸验证，开始验证？",new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm:
							startLive(new ResultCallBack() {

								@Override
								public void result(boolean isLive,
										boolean isVerified, String errorMsg,
										double score, int errorCode, byte[] livePicture,
										byte[] verifyPhoto,
										HashMap<Integer, byte[]> bestPictures) {
									// An empty or missing photo does nothing, so no retry or
									// outcome record follows.
									if (livePicture != null
											&& livePicture.length > 0) {
										String imageBase64 = Base64Util
												.encode(livePicture);
										// This path spends an attempt before verifying;
										// remainingVerifyTimes was already parsed at the end of
										// initViews, because the prompt is answered only after
										// initViews returns.
										remainingVerifyTimes--;
										startVerify(1,imageBase64);
									}
								}
							});
							break;
						case R.id.btn_cancel:
							Toast.makeText(HandoutCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
							finishWithResult();
							break;
						}
					}
				});
			}
			// Empty values count as 0 and a non-numeric value throws; for example, period 3600 and
			// gainPeriod 3600 mark the course as paused.
			long period=Long.parseLong(!TextUtils.isEmpty(courseware.period) ? courseware.period
					: "0");
			long gainPeriod=Long.parseLong(!TextUtils
					.isEmpty(courseware.gainPeriod) ? courseware.gainPeriod
					: "0");
			// A paused course makes a later sign-in success call refreshStartTime instead of
			// starting the countdown.
			if(period!=0&&gainPeriod>=period){
				isPaused = true;
			}
		}else{
		timerContainer.setVisibility(View.GONE);
		}
		// A missing or non-numeric verifyTimes leaves the counter unchanged.
		try {
			remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
		}catch (Exception e) {
			
		}
	}

	/**
	 * Reads the activity's fragments list directly, so the page count always equals that list's
	 * size.
	 */
	public class HandoutPagerAdapter extends FragmentAdapterBase {

		public HandoutPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	/**
	 * The alarm and countdown are stopped first so a random verification cannot fire while the
	 * learner signs out.
	 */
	public void onBtnClick(View v) {
		if (v.getId() == R.id.btn_check_out) {
			stopAlarm();
			alarmActive=false;
			pauseCountdown();
			try {
				remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
			}catch (Exception e) {
				
			}
			verifyMode = 2;
			if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3")){
				progressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, false);
				requestVerifyImage();
			}else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4")){
				// Any result other than 0, such as cancelling, resumes study by re-arming the
				// alarm and countdown.
				showFaceCheckDialogWithTitle(2,"学习签退",new FaceCheckDilaog.FaceCheckResultListener() {
					
					@Override
					public void onResult(int result) {
						if(result==0){
							
						}else{
							prepareAlarm();
							resumeCountdown();
						}
					}
				});
			}else{
				showAlertDialog("学习签退", "需要进行人脸验证，开始验证？",new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm:
							startLive(new ResultCallBack() {

								@Override
								public void result(boolean isLive,
										boolean isVerified, String errorMsg,
										double score, int errorCode, byte[] livePicture,
										byte[] verifyPhoto,
										HashMap<Integer, byte[]> bestPictures) {
									if (livePicture != null
											&& livePicture.length > 0) {
										String imageBase64 = Base64Util
												.encode(livePicture);
										// No attempt is spent on this path before verifying.
										startVerify(2,imageBase64);
									}
								}
							});
							break;
						case R.id.btn_cancel:
							// Cancelling the sign-out returns to studying with the timer running.
							prepareAlarm();
							resumeCountdown();
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * For styles other than 6 and 4, an empty photo does nothing; otherwise the face service is
	 * called on a new thread. Only result "0" leads to an upload, and any other result becomes a
	 * message-4 failure on faceVerifyHandler. Styles 6 and 4 skip the comparison and upload at
	 * once, and a rejected upload is counted in dispatchMessage.
	 */
	private void startVerify(final int mode,String imageBase64) {
		this.verifyImage = imageBase64;
	//除6和4外先调用人脸比对服务,再上传记录
		if(!"6".equals(AppConfig.rule.autoVerifyStyle)&&!"4".equals(AppConfig.rule.autoVerifyStyle)){
			if (imageBase64.length() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// This runs on a worker thread; the result and any failure go back to the
						// UI through runOnUiThread or faceVerifyHandler.
						final String verifyResult = FaceService
								.callFaceService(FaceService.verifyTag,
										AppConfig.studentInfo.idNumber, imageBase64);
						// Both outcomes first close the style 1 and 4 face dialog on the UI
						// thread, before the upload or the failure is handled.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A failed comparison hides the recognizing progress that message 3 shows for these
								// styles; a match keeps it until the record is saved.
								if(!"1".equals(AppConfig.rule.autoVerifyStyle)&&!"4".equals(AppConfig.rule.autoVerifyStyle)&&!verifyResult.equals("0")){
									hideProgress();
								}
								if("1".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle)){
									if (faceCheckDialog != null) {
										faceCheckDialog.dismiss();
									}
								}
							}
						});
						if (verifyResult.equals("0")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									if("1".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle)){
										if (faceCheckDialog != null) {
											faceCheckDialog.dismiss();
										}
									}
								if("6".equals(AppConfig.rule.autoVerifyStyle)){
									if(mode==1){
										showProgress("正在签到");
									}else if(mode==2){
										showProgress("正在签退");
									}else if(mode==3){
										showProgress("正在验证");
									}else if(mode==4){
										showProgress("正在签退");
									}
									}
								}
							});
							// uploadRecordWithPhoto is called from the worker thread, using the
							// mode as the record type.
							if(mode==1){
								uploadRecordWithPhoto(1,imageBase64);
							}else if(mode==2){
								uploadRecordWithPhoto(2,imageBase64);
							}else if(mode==3) {
								uploadRecordWithPhoto(3,imageBase64);
							}else if(mode==4) {
								uploadRecordWithPhoto(4,imageBase64);
							}
						} else {
							// Codes without their own text, and any unknown code, get the generic
							// "try again" message; some codes share a text.
							String message = null;
							if (verifyResult.equals("2")) {
								message = "光线太暗，请调整拍摄角度或周围环境！";
							} else if (verifyResult.equals("3")) {
								message = "光线太亮，请调整拍摄角度或周围环境！";
							} else if (verifyResult.equals("4")) {
								message = "头部太偏，请平视摄像头！";
							} else if (verifyResult.equals("5")) {
								message = "人脸照片太模糊，请重新拍摄！";
							} else if (verifyResult.equals("6")) {
								message = "人脸照片太模糊，请重新拍摄！";
							} else if (verifyResult.equals("7")) {
								message = "头部太偏左或偏右，请平视摄像头！";
							} else if (verifyResult.equals("8")) {
								message = "头部太偏，请平视摄像头！";
							} else if (verifyResult.equals("9")) {
								message = "头部抬过高或过低，请平视摄像头！";
							} else if (verifyResult.equals("10")) {
								message = "未检测到人脸，请平视摄像头！";
							} else if (verifyResult.equals("11")) {
								message = "没采集到人脸照片，请重新拍摄！";
							} else if (verifyResult.equals("14")) {
								message = "服务器繁忙。请稍后重试！";
							} else if (verifyResult.equals("20")) {
								message = "网络连接失败，请检查网络后再重试！";
							} else {
								message = "人脸验证失败，请重试！";
							}
							// The failure goes through faceVerifyHandler so the attempt count and
							// retry are handled on the UI thread.
							Message msg = new Message();
							msg.what = 4;
							msg.obj = message;
							faceVerifyHandler.sendMessage(msg);
						}
					}
				}).start();
				// Posted from the calling thread right after the worker starts, so the recognizing
				// state appears while the comparison runs.
				faceVerifyHandler.sendEmptyMessage(3);
			}
			
		}else{
			// Styles 6 and 4 close the face dialog and show a progress label for the mode before
			// uploading directly.
			if (faceCheckDialog != null) {
				faceCheckDialog.dismiss();
			}
			if(mode==1){
				showProgress("正在签到");
				uploadRecordWithPhoto(1,imageBase64);
			}else if(mode==2){
				showProgress("正在签退");
				uploadRecordWithPhoto(2,imageBase64);
			}else if(mode==3) {
				showProgress("正在验证");
				uploadRecordWithPhoto(3,imageBase64);
			}else if(mode==4) {
				showProgress("正在签退");
				uploadRecordWithPhoto(4,imageBase64);
			}
		}
		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 means the photo could not be taken; result code 1 with request code 1 to 4
		// passes that request code on as the verify mode.
		switch (resultCode) {
		case 2:
			Toast.makeText(this, "图片获取失败", Toast.LENGTH_LONG).show();
			break;
		case 1:
			if (requestCode == 1 || requestCode == 2 || requestCode == 3||requestCode == 4) {
				// One attempt is spent before the captured photo is checked; style 4's failed
				// upload spends it in dispatchMessage instead.
				if(!"4".equals(AppConfig.rule.autoVerifyStyle))
					remainingVerifyTimes--;
				// 创建一个Options对象
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes the saved photo at half width and height, for example 1280x720 becomes
				// 640x360, keeping the base64 payload smaller.
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory
						.decodeFile(
								new File(Environment
										.getExternalStorageDirectory()
										+ "/wylx",
										"yanzheng.jpg").getPath(),
								options);
				String image = ImageUtil.bitmapToBase64(bitmap);
				
				// The request code becomes the mode, so requests 1 to 4 map to sign-in, sign-out,
				// random verification and mode 4.
				startVerify(requestCode,image);
			}
			break;

		case RESULT_OK:
			Toast.makeText(this, "操作已取消", Toast.LENGTH_LONG).show();
			break;
		}

	}

	@Override
	protected void handleResponse(NetworkTask task) {
		// Wraps the task so dispatchMessage can cast msg.obj to the right task type from the
		// message code.
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		uiHandler.sendMessage(msg);
	}

	@Override
	void dispatchMessage(BaseActivity activity, Message msg) {
		// The base class handles the message first; the separate if blocks below each match one
		// message code.
		super.dispatchMessage(activity, msg);
		if (msg.what == AppConfig.MSG_SIGN_IN) {
			// Any loading dialog and progress overlay are closed before the result is acted on.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			hideProgress();
			SignInTask task = (SignInTask) msg.obj;
			SignInTask.SignInRequest request = (SignInTask.SignInRequest) task.payload;
			// <签到成功>
			if (request.signInType == 1 && task.success) {
				SignInTask.SignInResult result = (SignInTask.SignInResult) task.result;
				signInId = result.signInId;
				remainTime = result.remainTime;
				Toast.makeText(this,
						TextUtils.isEmpty(task.message) ? "验证成功" : task.message,
						Toast.LENGTH_LONG).show();
				if (isPaused) {
					refreshStartTime();
				}else{
					if (remainTime == -1) {
						refreshStartTime();
						Toast.makeText(
								this,
								TextUtils
										.isEmpty(task.message) ? "已达到当天规定最大学时,学习不再计时"
										: task.message, Toast.LENGTH_LONG).show();
					} else {
						startCountdown();

					}
				}
				// Marks the timer active and stores the courseware in AppConfig.rule.course for
				// code outside this activity.
				timerActive = true;
				if(courseware!=null){
					AppConfig.rule.course = courseware;
				}
			}
			// <签到失败>
			else if ((request.signInType == 1) && !task.success) {
				// A failed sign-in shows the server message and ends study.
				Toast.makeText(this, String.format("验证失败:%s", task.message),
						Toast.LENGTH_LONG).show();
				finishWithResult();

			}
			// <签退成功>
			else if (request.signInType == 2 && task.success) {
				// Passes the server's result string to addPeriodAndCheckout.
				String result = (String) task.result;
				// 签退时间保存成功
				addPeriodAndCheckout(result);
			}
			// <签退失败>
			else if (request.signInType == 2 && !task.success) {
				// Styles 6 and 4 uploaded without comparing, so a server rejection counts as the
				// failed attempt: with verifyTimes "2", the first rejection leaves 1 and retries,
				// and the second sends the outcome record.
				if("6".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle)){
					remainingVerifyTimes--;
					if(remainingVerifyTimes>0){
						Toast.makeText(HandoutCourseActivity.this, String.format("验证失败:%s，剩余"+remainingVerifyTimes+"次",task.message), Toast.LENGTH_SHORT).show();
						retryVerify();
					}else{
						if("1".equals(AppConfig.rule.validationFailed)){
							uploadSuspendRecordWithPhoto(verifyMode,verifyImage);
						}else{
							uploadEndRecordWithPhoto(verifyMode,verifyImage);
						}
					}
					return;
				}else{
					// For other styles, a failed sign-out save puts the learner back into
					// studying.
					Toast.makeText(this, String.format("签退保存失败:%s", task.message),
							Toast.LENGTH_LONG).show();
					prepareAlarm();
					resumeCountdown();
				}
				
			}else if((request.signInType == 3) && task.success) {
				// The result is a number of minutes and is added to the period; a non-numeric
				// result throws.
				String result = (String) task.result;
				// <验证成功>
				periodMinutes += Integer.parseInt(result);
				Toast.makeText(this, "验证成功", Toast.LENGTH_LONG).show();
				// Rebases the timer at the current elapsed time so counting resumes from the
				// verification point.
				baseSeconds = elapsedSeconds;
				prepareAlarm();
				resumeCountdown();
				timerActive = true;
			} 
			// <验证失败>
			else if ((request.signInType == 3) && !task.success) {
				if("6".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle)){
					remainingVerifyTimes--;
					if(remainingVerifyTimes>0){
						Toast.makeText(HandoutCourseActivity.this, String.format("验证失败:%s，剩余"+remainingVerifyTimes+"次",task.message), Toast.LENGTH_SHORT).show();
						retryVerify();
					}else{
						if("1".equals(AppConfig.rule.validationFailed)){
							uploadSuspendRecordWithPhoto(verifyMode,verifyImage);
						}else{
							uploadEndRecordWithPhoto(verifyMode,verifyImage);
						}
					}
					return;
				}else{
					Toast.makeText(this, String.format("验证失败:%s", task.message),
							Toast.LENGTH_LONG).show();
					prepareAlarm();
					resumeCountdown();
					timerActive = true;
				}

			} else if ((request.signInType == 4) && task.success) {
				refreshEndTime();
				String result = (String) task.result;
				//联网修改签退成功
				periodMinutes += Integer.parseInt(result);
				long period=Long.parseLong(!TextUtils.isEmpty(courseware.period) ? courseware.period
						: "0");
				long gainPeriod=Long.parseLong(!TextUtils
						.isEmpty(courseware.gainPeriod) ? courseware.gainPeriod
						: "0");
				// periodMinutes is in minutes and gainPeriod is compared as seconds here, so 30
				// minutes plus a gainPeriod of 1200 gives 3000, which pauses once period is 3000
				// or less; a period of zero means no required length, as at load.
				if(period!=0&&periodMinutes*60+gainPeriod>=period){
					isPaused = true;
				}
				// This new sign-in returns as signInType 1, where isPaused decides between
				// refreshStartTime and startCountdown.
				uploadRecord(1);
			} else if ((request.signInType == 4) && !task.success) {
				// If the forced sign-out fails, study ends and the learner must reopen the
				// courseware.
				Toast.makeText(this, "强制签退失败,请重新打开课件签到学习", Toast.LENGTH_LONG).show();
				finishWithResult();
			}
		}
			
		// Loads the picture verify code for styles 2 and 3.
		if(msg.what==AppConfig.MSG_IMAGE_LOAD) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ImageLoadTask task = (ImageLoadTask) msg.obj;
			if(task.success){
				byte[] verifyData = (byte[]) task.result;
				// Mode 4 is not mapped here, so the previous title is kept.
				if(verifyMode==1){
					verifyTypeName= "学习签到";
				}else if(verifyMode==3){
					verifyTypeName = "随机验证";
				}else if(verifyMode==2){
					verifyTypeName = "学习签退";
				}
				showPictureCheckDialog(verifyData, verifyTypeName, new RandomPictureCheckDilaog.OnPictureCheckListener() {
					
					@Override
					public void onResult(int result, String coords) {
						 // Result 0 submits the tapped coordinates and spends an attempt.
						 // Cancelling sign-in backs out, cancelling random verification ends
						 // study, and cancelling sign-out resumes the timer.
						 if(result==0){
							progressDialog = ProgressDialog.show(HandoutCourseActivity.this, null, "验证图片...", false, false);
							checkVerifyCode(coords);
							remainingVerifyTimes--;
						}else{
							if(verifyMode==1){
								//不进行学习,退出课件
								onBackPressed();
							}else if(verifyMode==3){
								finishWithResult();
							}else if(verifyMode==2){
								prepareAlarm();
								resumeCountdown();
							}
							
						} 
					}
				});
			}else{
				// If the code picture cannot be fetched, the activity backs out in every mode.
				Toast.makeText(HandoutCourseActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
				onBackPressed();
			}
		}
		// The attempt was spent when the coordinates were submitted. With verifyTimes "3", the
		// first wrong answer shows 2 left. When none remain, the outcome record is sent without a
		// photo.
		if(msg.what==AppConfig.MSG_VERIFY_CODE) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			VerifyCodeTask task = (VerifyCodeTask) msg.obj;
			if(!task.success){
				if(remainingVerifyTimes>0){
					Toast.makeText(HandoutCourseActivity.this, String.format("验证失败:%s，剩余"+remainingVerifyTimes+"次",task.message), Toast.LENGTH_SHORT).show();
					retryVerify();
				}else{
					if("1".equals(AppConfig.rule.validationFailed)){
						uploadSuspendRecord(verifyMode);
					}else{
						uploadEndRecord(verifyMode);
					}
				}
				return;
			}
			// The chosen verify code image index travels back in the task's code field and is
			// passed on with the record.
			uploadRecordWithCode(verifyMode,task.code);
		}
		// Details are handled only for sign-out mode with validationFailed "1"; any other sign-out
		// message simply backs out.
		if(msg.what==AppConfig.MSG_SIGN_OUT) {
			if(verifyMode==2&&"1".equals(AppConfig.rule.validationFailed)){
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				hideProgress();
				SignInTask task = (SignInTask) msg.obj;
				SignInTask.SignInRequest request = (SignInTask.SignInRequest) task.payload;
				if (request.signInType == 2 && task.success) {
					String result = (String) task.result;
					// 签退时间保存成功
					addPeriodAndCheckout(result);
				}else if ((request.signInType == 2) && !task.success) {
					onBackPressed();
				} 
			}else{
				onBackPressed();
			}
		}

	}

	/**
	 * Starts a random verification: the course timer stops, the attempt count is reset and the
	 * mode becomes 3.
	 */
	@Override
	void onAlarmReceived(Context context, Intent intent) {
		courseTimer.cancel();
		timerActive = false;
		try {
			remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
		}catch (Exception e) {
			
		}
		verifyMode = 3;
		if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3")){
			// Unlike the other check starts, this loading dialog can be cancelled by the user.
			progressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, true);
			requestVerifyImage();
		}else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4")){
			showFaceCheckDialogWithTitle(3,"随机验证",new FaceCheckDilaog.FaceCheckResultListener() {
				
				@Override
				public void onResult(int result) {
					if(result==0){
						
					}else if(result==2){
						Toast.makeText(HandoutCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
						finishWithResult();
					}
				}
			});
		}else{
			showAlertDialog("随机验证", "需要进行人脸验证，开始验证？",new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_confirm:
						startLive(new ResultCallBack() {

							@Override
							public void result(boolean isLive,
									boolean isVerified, String errorMsg,
									double score, int errorCode, byte[] livePicture,
									byte[] verifyPhoto,
									HashMap<Integer, byte[]> bestPictures) {
								if (livePicture != null
										&& livePicture.length > 0) {
									String imageBase64 = Base64Util
											.encode(livePicture);
									startVerify(3,imageBase64);
								}
							}
						});
						break;
					case R.id.btn_cancel:
						Toast.makeText(HandoutCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
						finishWithResult();
						break;
					}
				}
			});
		}
		// Clears the alarm flag once the check has been started, whichever style ran.
		alarmActive = false;

	}

	/**
	 * Shows the alarm text in a one-button "温馨提示" dialog; confirming starts a sign-out check like
	 * the sign-out button, with the course marked paused.
	 */
	@Override
	void onAlarmMessage(String alarmMsg) {
		super.onAlarmMessage(alarmMsg);
		MyAlertOneButtonDilaog dialog = new MyAlertOneButtonDilaog();
		dialog.setOnButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_confirm) {
					stopAlarm();
					pauseCountdown();
					// Marks the course paused, so a later sign-in success only refreshes the start
					// time.
					isPaused = true;
					try {
						remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);
					}catch (Exception e) {
						
					}
					verifyMode = 2;
					if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3")){
						progressDialog = ProgressDialog.show(HandoutCourseActivity.this, null, "正在获取验证码...", false, false);
						requestVerifyImage();
					}else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4")){
						// The face dialog's result is ignored here, so cancelling does not resume
						// the timer.
						showFaceCheckDialogWithTitle(2, "学习签退",new FaceCheckDilaog.FaceCheckResultListener() {
							
							@Override
							public void onResult(int result) {
								
							}
						});
					}else{
						showAlertDialog("学习签退", "需要进行人脸验证，开始验证？",new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.btn_confirm) {
									startLive(new ResultCallBack() {

										@Override
										public void result(boolean isLive,boolean isVerified, String errorMsg,double score,int errorCode, byte[] livePicture,
												byte[] verifyPhoto,
												HashMap<Integer, byte[]> bestPictures) {
											if (livePicture != null && livePicture.length > 0) {
												String imageBase64 = Base64Util.encode(livePicture);
												startVerify(2,imageBase64);
											}
										}
									});
								}
							}
						});
					}
				}
			}
		});
		Bundle args = new Bundle();
		args.putString("title", "温馨提示");
		args.putString("msg", alarmMsg);
		dialog.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Shown through a fragment transaction with a fade and the tag "df".
		dialog.show(ft, "df");
	}

	//失败重验
	private void retryVerify(){
		if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3")){
			progressDialog = ProgressDialog.show(this, null, "正在获取验证码...", false, false);
			requestVerifyImage();
		}else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4")){
			// Unlike sign-out and random verification, this uses the untitled face dialog with the
			// stored mode.
			showFaceCheckDialog(verifyMode, new FaceCheckDilaog.FaceCheckResultListener() {
				
				@Override
				public void onResult(int result) {
					if(result==0){
						
					}else if(result==2){
						Toast.makeText(HandoutCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
						finishWithResult();
					}
				}
			});
		}else{
			// The title comes from verifyTypeName, which the failure handler or the picture load
			// set for the current mode.
			showAlertDialog(verifyTypeName, "需要进行人脸验证，开始验证？",new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_confirm:
						startLive(new ResultCallBack() {

							@Override
							public void result(boolean isLive,
									boolean isVerified, String errorMsg,
									double score, int errorCode, byte[] livePicture,
									byte[] verifyPhoto,
									HashMap<Integer, byte[]> bestPictures) {
								if (livePicture != null
										&& livePicture.length > 0) {
									String imageBase64 = Base64Util
											.encode(livePicture);
									// The retry path spends one attempt for each captured photo
									// before verifying; style 6's failed upload spends it in
									// dispatchMessage instead.
									if(!"6".equals(AppConfig.rule.autoVerifyStyle))
										remainingVerifyTimes--;
									startVerify(verifyMode,imageBase64);
								}
							}
						});
						break;
					case R.id.btn_cancel:
						// Cancelling a retry ends study in every mode, including sign-out.
						Toast.makeText(HandoutCourseActivity.this, verifyTypeName+"取消,自动停止学习", Toast.LENGTH_LONG).show();
						finishWithResult();
						break;
					}
				}
			});
		}
	}

	/**
	 * Any poster of FinishEvent closes this activity.
	 */
	public void onEventMainThread(FinishEvent e) {
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the bus holds no reference after destruction.
		EventBusHolder.getInstance().unregister(this);
	}
}
