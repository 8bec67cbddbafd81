/*
 * Runs a timed online practice session. It loads a stage's questions into a pager of
 * QuestionFragment pages and, when a login token is present, wraps the study time in identity
 * checks for sign-in, random checks and sign-out. Finished network tasks go through handleResponse
 * to uiHandler, and dispatchMessage acts on them by request code. The fields checkType and
 * remainingVerifyTimes are reset before each check and read by the shared retry and failure paths.
 * How a check runs depends on AppConfig.rule.autoVerifyStyle: styles 2 and 3 use a picture code, 1
 * and 4 a face check dialog, and any other value a confirm dialog followed by a live capture.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.bean.Questions;
import com.zenvozo.wylx.dialog.FaceCheckDilaog;
import com.zenvozo.wylx.dialog.LearnLeastTimeDialog;
import com.zenvozo.wylx.dialog.MyAlertDilaog;
import com.zenvozo.wylx.dialog.MyAlertOneButtonDilaog;
import com.zenvozo.wylx.dialog.RandomPictureCheckDilaog;
import com.zenvozo.wylx.fragment.BaseFragment;
import com.zenvozo.wylx.fragment.QuestionFragment;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TransformViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.FavoriteDbHelper;
import unnamed.FinishEvent;
import unnamed.FaceService;
import unnamed.VerifyCodeTask;
import unnamed.ImageLoadTask;
import unnamed.LoadStageQuestionsTask;
import unnamed.SignInTask;
import unnamed.FragmentAdapterBase;
import unnamed.DeviceUtil;
import unnamed.ImageUtil;
import unnamed.EventBusHolder;

/**
 * Also listens for the choice made in LearnLeastTimeDialog, which the check-out button shows when
 * the sign-out comes too early; onChoice handles the answer.
 */
public class OnlinePracticeCourseActivity extends BaseCourseActivity implements LearnLeastTimeDialog.ChoiceListener {



	/**
	 * Pages come straight from the outer fragments list by index, so the list must be filled
	 * before the adapter is set. dispatchMessage fills it and only then calls setAdapter.
	 */
	public class QuestionPagerAdapter extends FragmentAdapterBase {



		public QuestionPagerAdapter(FragmentManager fragmentManager) {

			super(fragmentManager);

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

	

	private TextView questionNumText;

	public  TransformViewPager questionPager;

	/**
	 * Index of the shown question. The page listener and the previous and next buttons keep it in
	 * step, and the analysis, favorite and reset actions use it to pick the question or fragment.
	 */
	private int currentIndex;

	/**
	 * Read from the intent extra "mode", default 1, and passed to every QuestionFragment. Mode 3
	 * sends the analysis and favorite buttons to the unanswered-question flow and starts the
	 * countdown once the questions arrive.
	 */
	private int mode;

	private MessageHandler<OnlinePracticeCourseActivity> uiHandler;

	/**
	 * Blocking progress shown while a code image is fetched or checked. Each response branch
	 * dismisses it and sets it to null before acting.
	 */
	private ProgressDialog verifyProgressDialog;

	/**
	 * Load failures close the screen, and the countdown starts after a load, only while this
	 * equals 1.
	 */
	private int retryCount=1;

	/**
	 * One QuestionFragment per question, built in the same order as questions, so index i in both
	 * lists is the same question.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private ArrayList<QuestioneDto> questions = new ArrayList<QuestioneDto>();

	/**
	 * Photo last sent for verification. When attempts run out, the suspend or end record is
	 * uploaded with this image.
	 */
	private String verifyImageBase64;

	/**
	 * Attempts left for the current check. It is reset from AppConfig.rule.verifyTimes before each
	 * check, and the picture, face and upload paths lower it.
	 */
	private int remainingVerifyTimes;

	private int checkType = 1;//1签到,2签退，3随机验证

	/**
	 * Title for the verification dialogs and toasts. It is set from checkType before a picture
	 * check and when a face comparison fails.
	 */
	private String verifyActionName;
	/**
	 * Hidden when no token is present, because no timed sign-in happens then.
	 */
	private View timerContainer;



	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// initViews needs the layout in place, since it looks up every view by id.
		setContentView(R.layout.activity_online_practice_course);

		initViews();

		checkType = 1;
		// Registers for FinishEvent, which onEventMainThread handles; onDestroy unregisters.
		EventBusHolder.getInstance().register(this);

	}

	

	/**
	 * Reads the intent and wires the title bar, pager and timer views. With a token it then starts
	 * the sign-in check that matches autoVerifyStyle. Last, it requests the stage's questions,
	 * whatever the check's outcome; they come back as MSG_STAGE_QUESTIONS.
	 */
	private void initViews() {

		videoId = null;

		videoTime = null;
		// The "course" extra must be present: its name is used for the title right away, and its
		// period fields are read below.
		courseware = (CoursewareDto) getIntent().getSerializableExtra("course");
		uiHandler = new MessageHandler<OnlinePracticeCourseActivity>(this);

		TitleBar titleBar = (TitleBar) findViewById(R.id.online_practice_titlebar);

		titleBar.configure(courseware.name, TitleBar.Mode.MODE_BACK, new OnClickListener() {



			@Override

			public void onClick(View v) {

				finishWithResult();

			}

		});	

		questionNumText = (TextView)findViewById(R.id.tx_question_num);

		// Placeholder until the questions load.
		questionNumText.setText("0/0");

		learnStageId = getIntent().getStringExtra("learnstageId");

		mode = getIntent().getIntExtra("mode", 1);

		questionPager = (TransformViewPager) findViewById(R.id.questions_viewpgaer);

		
		questionPager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener(){

			@Override

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override

			public void onPageScrollStateChanged(int state) {}

			@Override

			public void onPageSelected(int position) {

				// Keeps currentIndex in step with swipes so the buttons act on the visible page.
				// For example, selecting position 0 of 10 questions shows "1/10".
				currentIndex = position;

				questionNumText.setText(String.format("%d/%d",currentIndex+1,questions.size()));

				showAnalyse(position);

				updateFavoriteButton();

			}

				

		});

		

		hourView = (TextView) findViewById(R.id.timer_hours);

		minuteView = (TextView) findViewById(R.id.timer_minutes);

		secondView = (TextView) findViewById(R.id.timer_seconds);
		timerContainer = findViewById(R.id.timer_container);

		// Without a token no check runs and the timer is hidden; the questions still load below.
		if(!TextUtils.isEmpty(AppConfig.token))
		{
			// Styles 2 and 3 fetch a picture code first; the image arrives as MSG_IMAGE_LOAD,
			// where the picture check dialog opens.
			if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3"))
			{
				verifyProgressDialog = ProgressDialog.show(OnlinePracticeCourseActivity.this, null, "正在获取验证码...", false, false);
				requestVerifyImage();
			}
			else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4"))
			{
				// Sign type 1 in the face dialog. Result 2 means cancel and closes the screen, 0
				// lets the dialog carry on, and any other value is ignored.
				showFaceCheckDialog(1, new FaceCheckDilaog.FaceCheckResultListener() {

					@Override
					public void onResult(int result) {
						if(result==0)	{
						}
						else	if(result==2){
							Toast.makeText(OnlinePracticeCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
							finishWithResult();
						}
					}
				});
			}
			else{

			// Any other style asks for confirmation and then runs a live capture. A non-empty
			// picture is Base64-encoded and sent as a sign-in through startVerify.
			showAlertDialog("学习签到","需要进行人脸验证，开始验证？",new OnClickListener()

			{

				@Override

				public void onClick(View v) {

					switch(v.getId())

					{

					case R.id.btn_confirm:

						startLive(new ResultCallBack() {

							@Override

							public void result(boolean isLive, boolean isVerified,

									String errorMsg, double score, int errorCode,

									byte[] livePicture, byte[] verifyPhoto,

									HashMap<Integer, byte[]> bestPictures) {

								if(livePicture!=null&&livePicture.length>0){

									String imageBase64 = Base64Util.encode(livePicture);

									// One attempt is spent before the photo is checked.
									--remainingVerifyTimes;

									startVerify(1,imageBase64);

								}

							}

						});

						break;

					case R.id.btn_cancel:

						Toast.makeText(OnlinePracticeCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();

						finishWithResult();

						break;

					}

				}

			});
			}
			// Empty period fields count as 0. If the gained time already reaches the course period
			// (for example period 3600 and gainPeriod 3600), isPaused is set. A successful sign-in
			// then only refreshes the start time instead of starting the countdown.
			long period = Long.parseLong(!TextUtils.isEmpty(courseware.period)?courseware.period:"0");
			long gainPeriod = Long.parseLong(!TextUtils.isEmpty(courseware.gainPeriod)?courseware.gainPeriod:"0");
			if(period!=0&&gainPeriod>=period)
			{
				isPaused = true;
			}
		}
		else{
			timerContainer.setVisibility(View.GONE);
		}

		// The stage id is the payload; the result returns through handleResponse with request code
		// MSG_STAGE_QUESTIONS.
		LoadStageQuestionsTask loadQuestionTask = new LoadStageQuestionsTask(this);

		loadQuestionTask.requestCode = AppConfig.MSG_STAGE_QUESTIONS;

		loadQuestionTask.payload = learnStageId;

		loadQuestionTask.execute();

		try{

			// If verifyTimes does not parse, the exception is swallowed and the count keeps its
			// current value (0 at first).
			remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);

		}catch(Exception e){}

		

	}

	

	@Override

	protected void handleResponse(NetworkTask task) {

		

		// Keys the message by the task's requestCode and carries the task itself, so
		// dispatchMessage can branch on the code and cast the task.
		Message msg = new Message();

		msg.what = task.requestCode;

		msg.obj = task;

		uiHandler.sendMessage(msg);

	}

	

	/**
	 * Lets the superclass handle the message first, then branches on msg.what. The three
	 * question-load codes build the pager, and MSG_SIGN_IN handles record uploads by signInType.
	 * MSG_IMAGE_LOAD opens the picture check, MSG_VERIFY_CODE takes the code check result, and
	 * MSG_SIGN_OUT ends the session.
	 */
	@Override

	void dispatchMessage(BaseActivity activity, Message msg) {

		super.dispatchMessage(activity, msg);

		if(msg.what==AppConfig.MSG_STAGE_QUESTIONS){

			if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){

				verifyProgressDialog.dismiss();

				verifyProgressDialog = null;

			}

			NetworkTask task = (NetworkTask) msg.obj;

			if(task.success){

				// Results are appended to questions. Each one then gets a fragment whose arguments
				// carry its position, the mode and the question object.
				questions.addAll((ArrayList<QuestioneDto>) task.result);

				int size = questions.size();

				for(int i=0;i<size;i++)

				{

					QuestionFragment fragment = new QuestionFragment();

					Bundle args = new Bundle();

					args.putInt("position", i);

					args.putInt("mode",mode);

					args.putSerializable("question", questions.get(i));

					fragment.setArguments(args);

					fragments.add(fragment);

				}

				currentIndex = 0;

				// Always shows position 1 over the loaded count, e.g. "1/25"; with no questions it
				// reads "1/0".
				questionNumText.setText(String.format("%d/%d",currentIndex+1,size));

				QuestionPagerAdapter adapter = new QuestionPagerAdapter(getSupportFragmentManager());

				questionPager.setAdapter(adapter);

				// updateFavoriteButton indexes questions directly, so it is skipped when the list
				// is empty.
				if(size>0)

					updateFavoriteButton();

				// More neighbouring pages are kept in memory on Honeycomb or later devices than on
				// older ones.
				if(DeviceUtil.isHoneycombOrLater()){

					questionPager.setOffscreenPageLimit(3);

				}else{

					questionPager.setOffscreenPageLimit(1);

				}

			}else{

				// A failed load closes the screen and then shows the retry toast.
				if(retryCount==1)

				{

					finishWithResult();

					Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();

				}

			}



		}else if(msg.what == AppConfig.MSG_QUESTIONS){

			if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){

				verifyProgressDialog.dismiss();

				verifyProgressDialog = null;

			}

			NetworkTask task = (NetworkTask) msg.obj;

			if(task.success){

				// This code's result is a Questions wrapper, so the list is taken from its
				// questions field.
				Questions result = (Questions) task.result;

				questions.addAll(result.questions);

				int size = questions.size();

				for(int i=0;i<size;i++)

				{

					QuestionFragment fragment = new QuestionFragment();

					Bundle args = new Bundle();

					args.putInt("position", i);

					args.putInt("mode",mode);

					args.putSerializable("question", questions.get(i));

					fragment.setArguments(args);

					fragments.add(fragment);

				}

				currentIndex = 0;

				questionNumText.setText(String.format("%d/%d",currentIndex+1,size));

				QuestionPagerAdapter adapter = new QuestionPagerAdapter(getSupportFragmentManager());

				questionPager.setAdapter(adapter);

				if(DeviceUtil.isHoneycombOrLater()){

					questionPager.setOffscreenPageLimit(3);

				}else{

					questionPager.setOffscreenPageLimit(1);

				}

				// In mode 3 the countdown starts as soon as the questions are in. Other modes only
				// refresh the favorite button, and only when there is a question to read.
				if(mode==3)

				{

					if(retryCount==1)

					{

						startCountdown();

					}

				}else{

					if(questions.size()>0)

					updateFavoriteButton();

				}

			}else{

				if(retryCount==1)

				{

					finishWithResult();

					Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();

				}

			}

		}else if(msg.what == AppConfig.MSG_PRACTICE_QUESTIONS){

			if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){

				verifyProgressDialog.dismiss();

				verifyProgressDialog = null;

			}

			NetworkTask task = (NetworkTask) msg.obj;

			if(task.success){

				// Same page building as the stage load, plus the mode 3 countdown start.
				questions.addAll((ArrayList<QuestioneDto>) task.result);

				int size = questions.size();

				for(int i=0;i<size;i++)

				{

					QuestionFragment fragment = new QuestionFragment();

					Bundle args = new Bundle();

					args.putInt("position", i);

					args.putInt("mode",mode);

					args.putSerializable("question", questions.get(i));

					fragment.setArguments(args);

					fragments.add(fragment);

				}

				currentIndex = 0;

				questionNumText.setText(String.format("%d/%d",currentIndex+1,size));

				QuestionPagerAdapter adapter = new QuestionPagerAdapter(getSupportFragmentManager());

				questionPager.setAdapter(adapter);

				if(DeviceUtil.isHoneycombOrLater()){

					questionPager.setOffscreenPageLimit(3);

				}else{

					questionPager.setOffscreenPageLimit(1);

				}

				if(mode==3)

				{

					if(retryCount==1)

					{

						startCountdown();

					}

				}else{

					if(questions.size()>0)

						updateFavoriteButton();

				}

			}else{

				if(retryCount==1)

				{

					finishWithResult();

					Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();

				}

			}

		}else if(msg.what==AppConfig.MSG_SIGN_IN)

		{

			if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){

				verifyProgressDialog.dismiss();

				verifyProgressDialog = null;

			}

			// Hides the progress that startVerify showed for the upload.
			hideProgress();			

			SignInTask task = (SignInTask) msg.obj;

			// The request's signInType tells which step this upload answered: 1 sign-in, 2
			// sign-out, 3 random check, and 4, whose failure text names a forced sign-out.
			SignInTask.SignInRequest request = (SignInTask.SignInRequest) task.payload;

			// A successful sign-in stores signInId and remainTime and then picks one case. Paused:
			// only the start time is refreshed. remainTime -1: the start time is refreshed and a
			// toast says the daily maximum is reached and timing stops. Otherwise: the countdown
			// starts.
			if(request.signInType == 1&&task.success)

			{

				SignInTask.SignInResult result = (SignInTask.SignInResult) task.result;

				signInId = result.signInId;

				remainTime = result.remainTime;

				Toast.makeText(this, TextUtils.isEmpty(task.message)?"验证成功":task.message, Toast.LENGTH_LONG).show();

				if(isPaused){

					refreshStartTime();

				}else if(remainTime==-1){

					refreshStartTime();

					Toast.makeText(this, TextUtils.isEmpty(task.message)?"已达到当天规定最大学时,学习不再计时":task.message, Toast.LENGTH_LONG).show();

				}else{

					startCountdown();

				}

				timerActive = true;
				// The signed-in course is stored in the global rule.
				if(courseware!=null)
					AppConfig.rule.course=courseware;

			}else if(request.signInType == 1&&!task.success){

				// A failed sign-in closes the screen, so study never starts unverified.
				Toast.makeText(this, String.format("验证失败:%s", task.message), Toast.LENGTH_LONG).show();

				finishWithResult();
			}
			else if(request.signInType == 2&&task.success){

				String result = (String) task.result;

				// The server's result string is handed to addPeriodAndCheckout.
				addPeriodAndCheckout(result);

			}else if(request.signInType == 2&&!task.success){

				// Under styles 6 and 4 a failed upload spends one face attempt here. For example,
				// with 3 attempts the count drops to 2, a toast shows 2 left and the same check
				// runs again. Once it reaches 0, validationFailed "1" uploads a suspend record
				// with the last photo and anything else an end record.
				if("6".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle))
				{
					--remainingVerifyTimes;
					if(remainingVerifyTimes>0){
						Toast.makeText(this, String.format("验证失败:%s，剩余"+remainingVerifyTimes+"次", task.message), Toast.LENGTH_SHORT).show();
						retryVerify();
					}
					else{
						if("1".equals(AppConfig.rule.validationFailed))
							uploadSuspendRecordWithPhoto(checkType,verifyImageBase64);
						else
							uploadEndRecordWithPhoto(checkType,verifyImageBase64);
					}
					return;
				}else{
					// Under other styles the failed sign-out is reported, and the alarm and
					// countdown restart so study carries on.
					Toast.makeText(this, String.format("签退保存失败:%s", task.message), Toast.LENGTH_LONG).show();
					prepareAlarm();
					resumeCountdown();
				}
				

			}else if(request.signInType==3&&task.success) {

				String result  = (String)task.result;

				// The minutes returned for a passed random check are added to periodMinutes. The
				// base is moved to the current elapsed seconds, and the alarm and countdown
				// restart for the next check.
				periodMinutes += Integer.parseInt(result);

				Toast.makeText(this, "验证成功", Toast.LENGTH_LONG).show();

				baseSeconds = elapsedSeconds;

				prepareAlarm();

				resumeCountdown();
				timerActive = true;


			}else if(request.signInType==3&&!task.success) {

				// Same attempt handling as the failed sign-out above, for random checks under
				// styles 6 and 4.
				if("6".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle))
				{
					--remainingVerifyTimes;
					if(remainingVerifyTimes>0){
						Toast.makeText(this, String.format("验证失败:%s，剩余"+remainingVerifyTimes+"次", task.message), Toast.LENGTH_SHORT).show();
						retryVerify();
					}
					else{
						if("1".equals(AppConfig.rule.validationFailed))
							uploadSuspendRecordWithPhoto(checkType,verifyImageBase64);
						else
							uploadEndRecordWithPhoto(checkType,verifyImageBase64);
					}
					return;
				}else{
					// Under other styles a failed random check is reported, and timing resumes
					// anyway.
					Toast.makeText(this, String.format("验证失败:%s", task.message), Toast.LENGTH_LONG).show();
					prepareAlarm();
					resumeCountdown();
					timerActive = true;
				}

			}
			else if(request.signInType == 4&&task.success) {
				// A type 4 result fixes the end time and adds the returned minutes before the
				// period check below. uploadRecord(1) then follows.
				refreshEndTime();
				String result  = (String)task.result;
				periodMinutes += Integer.parseInt(result);
				long period = Long.parseLong(!TextUtils.isEmpty(courseware.period)?courseware.period:"0");
				long gainPeriod = Long.parseLong(!TextUtils.isEmpty(courseware.gainPeriod)?courseware.gainPeriod:"0");
				// gainPeriod is compared with periodMinutes * 60. For example, gainPeriod 3000
				// with periodMinutes 10 gives 3600; against a period of 3600 that marks the course
				// as paused. A period of 0 means no limit, as at load.
				if(period!=0&&(gainPeriod+periodMinutes*60)>=period)
				{
					isPaused = true;
				}
				uploadRecord(1);

			}else if(request.signInType == 4&&!task.success) {

				// A failed type 4 upload closes the screen and asks for a fresh sign-in.
				Toast.makeText(this, "强制签退失败,请重新打开课件签到学习", Toast.LENGTH_LONG).show();

				finishWithResult();

			}

		}

		// A fetched code image opens the picture check, titled after checkType.
		if(msg.what==AppConfig.MSG_IMAGE_LOAD)

		{
			if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){
				verifyProgressDialog.dismiss();
				verifyProgressDialog = null;
			}
			ImageLoadTask task = (ImageLoadTask) msg.obj;

			if(task.success)

			{

				byte[] imgBytes = (byte[]) task.result;
				if(checkType==1)
					verifyActionName = "学习签到";
				else if(checkType==3)
					verifyActionName = "随机验证";
				else if(checkType==2)
					verifyActionName = "学习签退";

				showPictureCheckDialog(imgBytes, verifyActionName, new RandomPictureCheckDilaog.OnPictureCheckListener() {

					@Override
					public void onResult(int result,final String coords) {

						// Confirming sends the tapped coords to checkVerifyCode and spends one
						// attempt. Dismissing leaves the screen for sign-in, closes it for a
						// random check, and re-arms the alarm and resumes the countdown for
						// sign-out.
						if(result==0){

							verifyProgressDialog = ProgressDialog.show(OnlinePracticeCourseActivity.this, null, "验证图片...", false, false);
							checkVerifyCode(coords);

							--remainingVerifyTimes;

						}else{

							if(checkType==1)
								onBackPressed();

							else if(checkType==3)
								finishWithResult();
							else if(checkType==2)
							{
								prepareAlarm();
								resumeCountdown();
							}

						}

					}

				});

			}else{

				// Without an image no check can run, so the screen is left.
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_LONG).show();

				onBackPressed();

			}

		}

		if(msg.what==AppConfig.MSG_VERIFY_CODE)

		{
			if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){
				verifyProgressDialog.dismiss();
				verifyProgressDialog = null;
			}
			VerifyCodeTask task = (VerifyCodeTask) msg.obj;

			// The attempt was already spent in the picture dialog. A rejected code retries while
			// attempts remain; otherwise a suspend or end record without a photo is uploaded,
			// chosen by validationFailed.
			if(!task.success)

			{

				if(remainingVerifyTimes>0)

				{

					Toast.makeText(this, String.format("验证失败:%s，剩余"+remainingVerifyTimes+"次", task.message), Toast.LENGTH_SHORT).show();

					retryVerify();

				}else{

					if("1".equals(AppConfig.rule.validationFailed))
					uploadSuspendRecord(checkType);
					else
						uploadEndRecord(checkType);
				}

				return;

			}

			// An accepted code uploads the record for the current checkType together with
			// task.code.
			uploadRecordWithCode(checkType, task.code);
		}

		// Only a sign-out under validationFailed "1" reads the result: success adds the period and
		// checks out, failure leaves. Every other case just leaves through onBackPressed.
		if(msg.what==AppConfig.MSG_SIGN_OUT)
		{
			if(checkType==2&&"1".equals(AppConfig.rule.validationFailed))
			{
				if(null!=verifyProgressDialog&&verifyProgressDialog.isShowing()){
					verifyProgressDialog.dismiss();
					verifyProgressDialog = null;
				}
				hideProgress();
				SignInTask task = (SignInTask) msg.obj;
				SignInTask.SignInRequest request = (SignInTask.SignInRequest) task.payload;
				if(request.signInType==2&&task.success){
					String result = (String) task.result;
					addPeriodAndCheckout(result);
				}
				else if(request.signInType==2&&!task.success){
					onBackPressed();
				}

			}
			else
				onBackPressed();
		}

	}

	/**
	 * Starts the current check again with the same style routing as initViews. The picture path
	 * fetches a fresh image; the face dialog gets checkType instead of a fixed sign type.
	 */
	private void retryVerify() {

		if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3"))
		{
			verifyProgressDialog = ProgressDialog.show(OnlinePracticeCourseActivity.this, null, "正在获取验证码...", false, false);
			requestVerifyImage();
		}
		else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4"))
		{
			showFaceCheckDialog(checkType, new FaceCheckDilaog.FaceCheckResultListener() {
				@Override
				public void onResult(int result) {
					if(result==0)	{
					}
					else	if(result==2){
						Toast.makeText(OnlinePracticeCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
						finishWithResult();
					}
				}
			});
		}
		else{
			// The confirm dialog is titled with verifyActionName, so it names the step being
			// retried.
			showAlertDialog(verifyActionName,"需要进行人脸验证，开始验证？",new OnClickListener(){

				@Override

				public void onClick(View v) {

					switch(v.getId())

					{

					case R.id.btn_confirm:

						startLive(new ResultCallBack() {

							@Override

							public void result(boolean isLive, boolean isVerified,

									String errorMsg, double score, int errorCode,

									byte[] livePicture, byte[] verifyPhoto,

									HashMap<Integer, byte[]> bestPictures) {

								if(livePicture!=null&&livePicture.length>0){

									String imageBase64 = Base64Util.encode(livePicture);

									// Style 6's failed upload spends the attempt in dispatchMessage.
									if(!"6".equals(AppConfig.rule.autoVerifyStyle))
										--remainingVerifyTimes;

									startVerify(checkType,imageBase64);

								}

							}

						});

						break;

					case R.id.btn_cancel:

						// Cancelling a retry closes the screen, with the step's name in the toast.
						Toast.makeText(OnlinePracticeCourseActivity.this, verifyActionName+"取消,自动停止学习", Toast.LENGTH_LONG).show();

						finishWithResult();

						break;

					}

				}

			});
		}

	}

	

	/**
	 * Handles the layout's buttons by view id.
	 */
	public void onBtnClick(View v) {

		switch(v.getId())

		{

		case R.id.pre_question:

			if(currentIndex>0){

				currentIndex--;

				questionPager.setCurrentItem(currentIndex, true);

			}else{

				Toast.makeText(this, "已经是第一题", Toast.LENGTH_LONG).show();

			}

			// The counter is rewritten even when the move is refused at either end.
			questionNumText.setText(String.format("%d/%d",currentIndex+1,questions.size()));

			break;

		case R.id.next_question:

			// For an empty list the bound is -1, so next never moves.
			if(currentIndex<questions.size()-1){

				currentIndex++;

				questionPager.setCurrentItem(currentIndex, true);

			}else{

				Toast.makeText(this, "已经是最后一题", Toast.LENGTH_LONG).show();

			}

			questionNumText.setText(String.format("%d/%d",currentIndex+1,questions.size()));

			break;

		// Mode 3 asks to submit when questions are unanswered. Other modes clear the chosen
		// options on the current page; the cast holds because only QuestionFragment pages are
		// added.
		case R.id.btn_question_analyse:

			if(mode==3)

			{

				showUnansweredDialog();

			}else{

				QuestionFragment questionFragment = (QuestionFragment) fragments.get(currentIndex);

				questionFragment.resetOptions();

			}

			break;

		case R.id.btn_question_fav:

			// In mode 3 this button lists the indexes of unanswered questions and opens
			// UnanswerActivity with request code 0. onActivityResult then jumps to the index that
			// comes back.
			if(mode==3)

			{

				ArrayList<Integer> seqs = new ArrayList<Integer>();

				int size = questions.size();

				for(int i=0;i<size;i++){

					QuestioneDto dto = questions.get(i);

					if(!dto.answered){

						seqs.add(i);

					}

				}

				if(seqs.size()>0){

					Intent intent = new Intent(this, UnanswerActivity.class);

					intent.putExtra("positions", seqs);

					startActivityForResult(intent,0);

				}else{

					Toast.makeText(this, "无未答题目", Toast.LENGTH_LONG).show();

				}

			}else{

				// Other modes toggle the current question in FavoriteDbHelper, keyed by
				// learnStageId and question id. The label and icon are set the same way
				// updateFavoriteButton sets them.
				QuestioneDto dto = questions.get(currentIndex);

				if(!FavoriteDbHelper.getInstance(getApplicationContext()).isFavoriteByType(learnStageId, dto.id)){

					FavoriteDbHelper.getInstance(getApplicationContext()).insertWithType(learnStageId, dto);

					((TextView)findViewById(R.id.tx_btn_question_fav)).setText("取消收藏");

					((ImageView)findViewById(R.id.ic_btn_question_fav)).setImageResource(R.drawable.rating_focus);

					Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();

				}else{

					FavoriteDbHelper.getInstance(getApplicationContext()).removeByType(learnStageId, dto.id);

					((TextView)findViewById(R.id.tx_btn_question_fav)).setText("收藏此题");

					((ImageView)findViewById(R.id.ic_btn_question_fav)).setImageResource(R.drawable.rating_normal);

					Toast.makeText(this, "取消收藏成功", Toast.LENGTH_LONG).show();

				}

			}

			break;

		case R.id.btn_check_out:

			// Timing stops before any sign-out check. Every cancel path calls prepareAlarm and
			// resumeCountdown to undo this.
			stopAlarm();

			alarmActive = false;

			pauseCountdown();

			try{

				remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);

		}catch(Exception e){}

			checkType = 2;

			// With singlecheck "1" and time remaining, sign-out goes ahead only after more than
			// singleinterval minutes. For example, singleinterval 30 needs elapsedSeconds above
			// 1800. Earlier, a dialog that cannot be dismissed asks the user, and onChoice gets
			// the answer.
			if(TextUtils.equals("1", AppConfig.rule.singlecheck)&&remainTime>0)
			{
				if(elapsedSeconds>AppConfig.rule.singleinterval*60)
				{
					startSignOutVerify();
				}
				else
				{
					LearnLeastTimeDialog dialog = new LearnLeastTimeDialog(this);
					dialog.setCancelable(false);
					FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
					dialog.show(ft,"least time");

				}
			}
			else
			{
				startSignOutVerify();
			}

			break;
		}

	}


	/**
	 * Choice 0 backs out by checkType; after the check-out button set it to 2, that re-arms the
	 * alarm and resumes the countdown. Choice 1 signs out anyway.
	 */
	@Override
	public void onChoice(int which) {
		switch(which)
		{
			case 0:

				if(checkType==1)
					onBackPressed();

				else if(checkType==3)
					finishWithResult();
				else if(checkType==2)
				{
					prepareAlarm();
					resumeCountdown();
				}
				break;
			case 1:
				startSignOutVerify();
				break;
		}


	}
	/**
	 * Routes a sign-out like the sign-in in initViews, except that cancelling on any path resumes
	 * timing instead of leaving the screen.
	 */
	private void startSignOutVerify(){
		if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3"))
		{
			verifyProgressDialog = ProgressDialog.show(OnlinePracticeCourseActivity.this, null, "正在获取验证码...", false, false);
			requestVerifyImage();
		}
		else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4"))
		{
			showFaceCheckDialogWithTitle(2, "学习签退", new FaceCheckDilaog.FaceCheckResultListener() {
				@Override
				public void onResult(int result) {
					// Result 0 leaves the dialog to carry on. Any other value cancels sign-out and
					// resumes timing.
					if(result==0)	{
					}
					else{
						prepareAlarm();
						resumeCountdown();
					}
				}
			});
		}
		else{
			showAlertDialog("学习签退","需要进行人脸验证，开始验证？",new OnClickListener(){

				@Override

				public void onClick(View v) {

					switch(v.getId())

					{

					case R.id.btn_confirm:

						startLive(new ResultCallBack() {

							@Override

							public void result(boolean isLive, boolean isVerified,

											   String errorMsg, double score, int errorCode,

											   byte[] livePicture, byte[] verifyPhoto,

											   HashMap<Integer, byte[]> bestPictures) {

								if(livePicture!=null&&livePicture.length>0){

									String imageBase64 = Base64Util.encode(livePicture);

									startVerify(2,imageBase64);

								}

							}

						});

						break;

					case R.id.btn_cancel:

						prepareAlarm();
						resumeCountdown();

						break;

					}

				}

			});
		}
	}

	

	/**
	 * Sets the favorite label and icon for the current question. Callers must make sure questions
	 * is not empty, because currentIndex is read from it directly.
	 */
	private void updateFavoriteButton(){

		QuestioneDto dto = questions.get(currentIndex);

		if(FavoriteDbHelper.getInstance(getApplicationContext()).isFavoriteByType(learnStageId, dto.id)){

			((TextView)findViewById(R.id.tx_btn_question_fav)).setText("取消收藏");

			((ImageView)findViewById(R.id.ic_btn_question_fav)).setImageResource(R.drawable.rating_focus);

		}else{

			((TextView)findViewById(R.id.tx_btn_question_fav)).setText("收藏此题");

			((ImageView)findViewById(R.id.ic_btn_question_fav)).setImageResource(R.drawable.rating_normal);

		}

	}

	

	/**
	 * Result 1 for request 0 comes from UnanswerActivity and jumps to the chosen question. Request
	 * 0 then also reaches case 1 below, but the request code check there skips it.
	 */
	@Override

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 0&&resultCode==1){

			int position = data.getIntExtra("position", 0);

			questionPager.setCurrentItem(position);

		}

		switch(resultCode){

		case 1:

			// Request codes 1 to 4 are the same as the sign types used by startVerify. Each one
			// uses up an attempt before the photo is uploaded, except under style 4, whose failed
			// upload spends it in dispatchMessage.
			if(requestCode==1||requestCode==2||requestCode==3||requestCode==4){

				if(!"4".equals(AppConfig.rule.autoVerifyStyle))
					--remainingVerifyTimes;

				// inSampleSize 2 decodes the fixed photo file at half width and height, a quarter
				// of the pixels, before Base64 encoding.
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inSampleSize = 2;

				Bitmap bitmap = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory() + "/wylx", "yanzheng.jpg").getPath(),options);

				verifyImageBase64 = ImageUtil.bitmapToBase64(bitmap);

				startVerify(requestCode, verifyImageBase64);

			}

			break;

		// RESULT_OK is treated as a cancelled operation, with a toast.
		case RESULT_OK:

			Toast.makeText(this, "操作已取消", Toast.LENGTH_LONG).show();

			break;

		case 2:

			// Result 2 means the photo could not be obtained; nothing is sent.
			Toast.makeText(this, "图片获取失败", Toast.LENGTH_LONG).show();

			break;

		}

	}

	/**
	 * Sends a face photo for the step given by requestCode, using the same numbering as
	 * signInType. Styles 6 and 4 skip the face service: the face dialog closes, progress shows,
	 * and the photo is uploaded at once. Other styles check the photo with FaceService first.
	 */
	private void startVerify(final int requestCode,final String imageBase64) {
		// Kept so the failure paths can upload a suspend or end record with the last photo.
		verifyImageBase64 = imageBase64;
		if("6".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle))
		{
			if(faceCheckDialog!=null)
				faceCheckDialog.dismiss();
			if(requestCode==1)
			{
				showProgress("正在签到");
				uploadRecordWithPhoto(1, imageBase64);
			}
			else if(requestCode==2)
			{
				showProgress("正在签退");
				uploadRecordWithPhoto(2, imageBase64);

			}
			else if(requestCode==3)
			{
				showProgress("正在验证");
				uploadRecordWithPhoto(3, imageBase64);
			}
			else if(requestCode==4)
			{
				showProgress("正在签退");
				uploadRecordWithPhoto(4, imageBase64);
			}
			return;
		}
		// An empty photo string runs no check and shows no progress.
		if(imageBase64.length()>0){
			// The face service call runs off the main thread. Every UI change it causes goes back
			// through runOnUiThread or faceVerifyHandler, because views may only be touched on the
			// main thread.
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					// Runs on the worker thread. A result of "0" counts as a match; any other code
					// is a failure.
					String verifyResult=FaceService.callFaceService(FaceService.verifyTag, AppConfig.studentInfo.idNumber, imageBase64);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed comparison hides the recognizing progress that message 3 shows for these
							// styles; a match keeps it until the record is saved.
							if(!"1".equals(AppConfig.rule.autoVerifyStyle)&&!"4".equals(AppConfig.rule.autoVerifyStyle)&&!verifyResult.equals("0"))
								hideProgress();
							if("1".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle))
							{
								if(faceCheckDialog!=null)
									faceCheckDialog.dismiss();
							}
						}
					});
					// On a match the upload for the same requestCode starts from the worker
					// thread. Only the progress changes are posted to the UI.
					if(verifyResult.equals("0"))
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(("1".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle))&&faceCheckDialog!=null)
								{
									faceCheckDialog.dismiss();
								}
								if("6".equals(AppConfig.rule.autoVerifyStyle)){
									if(requestCode==1)
									{
										showProgress("正在签到");
									}
									else if(requestCode==2)
									{
										showProgress("正在签退");

									}
									else if(requestCode==3)
									{
										showProgress("正在验证");

									}
									else if(requestCode==4)
									{
										showProgress("正在签退");
									}
								}
							}
						});
						if(requestCode==1)
						{
							uploadRecordWithPhoto(1, imageBase64);
						}
						else if(requestCode==2)
						{
							uploadRecordWithPhoto(2, imageBase64);

						}
						else if(requestCode==3)
						{
							uploadRecordWithPhoto(3, imageBase64);
						}
						else if(requestCode==4)
						{
							uploadRecordWithPhoto(4, imageBase64);
						}
					}
					else{
						// Codes without a case keep the generic retry text.
						String message = "人脸验证失败，请重试！";
						if(verifyResult.equals("2"))
							message = "光线太暗，请调整拍摄角度或周围环境！";
						else if(verifyResult.equals("3"))
							message = "光线太亮，请调整拍摄角度或周围环境！";
						else if(verifyResult.equals("4"))
							message = "头部太偏，请平视摄像头！";
						else if(verifyResult.equals("5"))
							message = "人脸照片太模糊，请重新拍摄！";
						else if(verifyResult.equals("6"))
							message = "人脸照片太模糊，请重新拍摄！";
						else if(verifyResult.equals("7"))
							message = "头部太偏左或偏右，请平视摄像头！";
						else if(verifyResult.equals("8"))
							message = "头部太偏，请平视摄像头！";
						else if(verifyResult.equals("9"))
							message = "头部抬过高或过低，请平视摄像头！";
						else if(verifyResult.equals("10"))
							message = "未检测到人脸，请平视摄像头！";
						else if(verifyResult.equals("11"))
							message = "没采集到人脸照片，请重新拍摄！";
						else if(verifyResult.equals("14"))
							message = "服务器繁忙。请稍后重试！";
						else if(verifyResult.equals("20"))
							message = "网络连接失败，请检查网络后再重试！";
						// Failures go to faceVerifyHandler as what 4 with the message text. That
						// handler decides between retrying and uploading a failure record.
						Message msg = new Message();
						msg.what = 4;
						msg.obj = message;
						faceVerifyHandler.sendMessage(msg);
					}
				}
			}).start();
			// Queued on the main thread right after the worker starts, so the recognizing state
			// shows while the comparison runs.
			faceVerifyHandler.sendEmptyMessage(3);
		}

	
	}
	/**
	 * Created as a field during construction, so it handles messages on the main thread. what 3
	 * shows recognizing in the face dialog for styles 1 and 4 and a progress dialog otherwise;
	 * what 4 handles a failed comparison.
	 */
	@SuppressLint("HandlerLeak")
	Handler faceVerifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 3:
					if("1".equals(AppConfig.rule.autoVerifyStyle)||"4".equals(AppConfig.rule.autoVerifyStyle))
						faceCheckDialog.showRecognizing();
					else
						showProgress("正在人脸识别");
					break;
				case 4:
					// Any unknown checkType falls back to the sign-out title.
					if(checkType == 1)
						verifyActionName = "学习签到";
					else if(checkType == 3)
						verifyActionName = "随机验证";
					else if(checkType == 2)
						verifyActionName = "学习签退";
					else
						verifyActionName = "学习签退";
					// A retry is offered only while attempts remain. Once remainingVerifyTimes
					// reaches 0, validationFailed "1" selects uploadSuspendRecordWithPhoto and anything
					// else selects uploadEndRecordWithPhoto, both carrying the last image.
					if(remainingVerifyTimes>0){
						Toast.makeText(OnlinePracticeCourseActivity.this, (String)msg.obj+"，剩余"+remainingVerifyTimes+"次", Toast.LENGTH_LONG).show();
						retryVerify();
					}
					else{
						if("1".equals(AppConfig.rule.validationFailed))
							uploadSuspendRecordWithPhoto(checkType,verifyImageBase64);
						else
							uploadEndRecordWithPhoto(checkType,verifyImageBase64);
					}
					break;
			}
		}
    };
	/**
	 * Counts unanswered questions and, if there are any, shows MyAlertDilaog asking to submit. For
	 * example, 3 unanswered gives the "3 questions not done" prompt. With none, nothing is shown.
	 */
	private void showUnansweredDialog() {

		ArrayList<Integer> seqs = new ArrayList<Integer>();

		int size = questions.size();

		for(int i=0;i<size;i++){

			QuestioneDto dto = questions.get(i);

			if(!dto.answered){

				seqs.add(i);

			}

		}

		if(seqs.size()>0){

			MyAlertDilaog dialog=new MyAlertDilaog();

			Bundle arg=new Bundle();


			String msg =String.format("还有%d道题没有做,确认交卷吗？",seqs.size());

			arg.putString("msg", msg);

			dialog.setArguments(arg);



			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();

			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			dialog.show(ft,"df");

		}

	

		

	}

	

	/**
	 * Runs a random check when the alarm fires. The course timer is cancelled, attempts are reset
	 * and checkType is set to 3, then the check is routed by style. Only here can the user cancel
	 * the code-fetch progress (last show argument true).
	 */
	@Override

	void onAlarmReceived(Context context, Intent intent)

	{

		courseTimer.cancel();
		timerActive=false;
		try{

			remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);

		}catch(Exception e){}


		checkType = 3;
		if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3"))
		{
			verifyProgressDialog = ProgressDialog.show(OnlinePracticeCourseActivity.this, null, "正在获取验证码...", false, true);
			requestVerifyImage();
		}
		else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4"))
		{
			// Sign type 3 in the face dialog. Result 2 closes the screen; any other value is
			// ignored.
			showFaceCheckDialogWithTitle(3, "随机验证", new FaceCheckDilaog.FaceCheckResultListener() {
				@Override
				public void onResult(int result) {
					if(result==0)	{
					}
					else	if(result==2){
						Toast.makeText(OnlinePracticeCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();
						finishWithResult();
					}
				}
			});
		}
		else{
			showAlertDialog("随机验证","需要进行人脸验证，开始验证？",new OnClickListener(){

			@Override

			public void onClick(View v) {

				switch(v.getId())

				{

				case R.id.btn_confirm:

					startLive(new ResultCallBack() {

						@Override

						public void result(boolean isLive, boolean isVerified,

								String errorMsg, double score, int errorCode,

								byte[] livePicture, byte[] verifyPhoto,

								HashMap<Integer, byte[]> bestPictures) {

							if(livePicture!=null&&livePicture.length>0){

								String imageBase64 = Base64Util.encode(livePicture);

								startVerify(3,imageBase64);

							}

						}

					});

					break;

				case R.id.btn_cancel:

					Toast.makeText(OnlinePracticeCourseActivity.this, "取消签到,自动停止学习", Toast.LENGTH_LONG).show();

					finishWithResult();

					break;

				}

			}

		});
		}

		// The paths that pass or continue the check call prepareAlarm again to set up the next
		// one.
		alarmActive = false;

	}

	

	/**
	 * Shows the answer panel for a question answered wrongly, with the standard answer and the
	 * analysis, or answered with showRight set. Otherwise the container and the wrong-answer text
	 * are hidden. index must be a valid position in questions.
	 */
	public void showAnalyse(int index){

		QuestioneDto dto = questions.get(index);

		if(dto.answered&&!dto.answerRight)

		{

			findViewById(R.id.analyse_container).setVisibility(View.VISIBLE);

			TextView wrongToastText = (TextView) findViewById(R.id.wrong_toast);

			wrongToastText.setVisibility(View.VISIBLE);

			wrongToastText.setText(String.format("您答错了,标准答案为:%s", dto.answers));

			TextView analyseText = (TextView) findViewById(R.id.analyse_toast);

			analyseText.setVisibility(View.VISIBLE);

			analyseText.setText(dto.analyse);

		}else if(dto.answered&&dto.showRight)

		{

			findViewById(R.id.analyse_container).setVisibility(View.VISIBLE);

			TextView wrongToastText = (TextView) findViewById(R.id.wrong_toast);

			wrongToastText.setVisibility(View.VISIBLE);

			wrongToastText.setText(String.format("标准答案为:%s", dto.answers));

			TextView analyseText = (TextView) findViewById(R.id.analyse_toast);

			analyseText.setVisibility(View.VISIBLE);

			analyseText.setText(dto.analyse);

		}else{

			findViewById(R.id.analyse_container).setVisibility(View.GONE);

			findViewById(R.id.wrong_toast).setVisibility(View.GONE);

		}

	}

	

	/**
	 * Shows a one-button notice with the alarm text after the superclass handles it. Confirming
	 * starts a sign-out check routed by autoVerifyStyle.
	 */
	@Override

	void onAlarmMessage(String msg)

	{

	    super.onAlarmMessage(msg);

	    MyAlertOneButtonDilaog dialog=new MyAlertOneButtonDilaog();

	    dialog.setOnButtonClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btn_confirm){

                    stopAlarm();

                    pauseCountdown();
					// isPaused makes a later successful sign-in only refresh the start time, not
					// start the countdown.
					isPaused = true;

					try{

						remainingVerifyTimes = Integer.valueOf(AppConfig.rule.verifyTimes);

					}catch(Exception e){}

					

					checkType = 2;
					if(AppConfig.rule.autoVerifyStyle.equals("2")||AppConfig.rule.autoVerifyStyle.equals("3"))
					{
						verifyProgressDialog = ProgressDialog.show(OnlinePracticeCourseActivity.this, null, "正在获取验证码...", false, false);
						requestVerifyImage();
					}
					else if(AppConfig.rule.autoVerifyStyle.equals("1")||AppConfig.rule.autoVerifyStyle.equals("4"))
					{
						// The listener ignores every result, so this path has no cancel branch
						// that resumes timing.
						showFaceCheckDialogWithTitle(2, "学习签退", new FaceCheckDilaog.FaceCheckResultListener() {
							@Override
							public void onResult(int result) {
							}
						});
					}
					else{
						// The confirm dialog handles only the confirm button; the photo goes to
						// startVerify as a sign-out.
						showAlertDialog("学习签退","需要进行人脸验证，开始验证？",new OnClickListener(){

							@Override

							public void onClick(View v) {

								switch(v.getId())

								{

								case R.id.btn_confirm:

									startLive(new ResultCallBack() {

										@Override

										public void result(boolean isLive, boolean isVerified,

														   String errorMsg, double score, int errorCode,

														   byte[] livePicture, byte[] verifyPhoto,

														   HashMap<Integer, byte[]> bestPictures) {

											if(livePicture!=null&&livePicture.length>0){

												String imageBase64 = Base64Util.encode(livePicture);

												startVerify(2,imageBase64);

											}

										}

									});

									break;

								}

							}

						});
					}

                }

            }

        });

	 	Bundle arg=new Bundle();


        arg.putString("title", "温馨提示");

        arg.putString("msg", msg);

	    dialog.setArguments(arg);

	    FragmentTransaction ft=getSupportFragmentManager().beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        dialog.show(ft,"df");

	}

	
	/**
	 * Closes this screen whenever a FinishEvent is posted on the event bus.
	 */
	public void onEventMainThread(FinishEvent event) {
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so events stop reaching this activity once it
		// is destroyed.
		EventBusHolder.getInstance().unregister(this);
	}
}
