/*
 * Shows one learning stage's courseware as a list inside a parent course fragment, and turns a tap
 * on a row into the activity for that courseware type once login, activation, face-capture and
 * stage checks pass. Course data comes from the "datas" argument, from a CoursesLoadTask when no
 * token is set, or from a StageLoadTask when one is. Finished tasks reach onTaskDone, are posted
 * to the MessageHandler and are applied in handleMessage. The stage object and the courses list
 * are shared by the click handlers, the adapter and refreshStageState, which sets up the
 * stage-test button. Results of launched activities arrive in handleActivityResult, which patches
 * the selected course or the stage in place and redraws.
 */
package com.zenvozo.wylx.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.HandoutCourseActivity;
import com.zenvozo.wylx.activity.LoginDialog;
import com.zenvozo.wylx.activity.OnlinePracticeActivity;
import com.zenvozo.wylx.activity.OnlinePracticeCourseActivity;
import com.zenvozo.wylx.activity.VideoCourseActivity;
import com.zenvozo.wylx.activity.WebPageCourseActivity;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.StageDto;
import com.zenvozo.wylx.dialog.MyAlertDilaog;
import com.zenvozo.wylx.ui.component.LoadingController;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.CoursesLoadTask;
import unnamed.EventBusHolder;
import unnamed.LocalDataReader;
import unnamed.NetworkTask;
import unnamed.RefreshEvent;
import unnamed.StageLoadTask;
import unnamed.TaskCallback;

public class MyCourseItemFragment extends BaseFragment implements
		TaskCallback {

	/**
	 * Tab type taken from the arguments; it is passed back to the parent fragment with each loaded
	 * list.
	 */
	private String type;
	/**
	 * Tab index of this fragment: only index 0 requests the stage while building its views, and
	 * onPositionSelected ignores any other index.
	 */
	private int position;
	/**
	 * Row last tapped, either the row itself or its practice button; handleActivityResult uses it
	 * to find the course a result belongs to.
	 */
	private int selectedIndex;
	private Context context;
	private String stageId;
	/**
	 * Stays null until a stage request returns a non-null result; the click checks,
	 * refreshStageState and the time labels all depend on it.
	 */
	private StageDto stage;

	private TextView learnedTimeView;
	private TextView totalTimeView;
	private LinearLayout stageInfoLayout;
	private ListView listView;
	/**
	 * The adapter reads this field directly, so every load clears and refills this list instead of
	 * creating a new one.
	 */
	private ArrayList<CoursewareDto> courses;
	private CourseListAdapter adapter;
	private LoadingController loadingController;
	private TextView stageTestButton;

	/**
	 * Created in onCreate; onTaskDone drops any result that arrives while it is still null.
	 */
	private MessageHandler<MyCourseItemFragment> handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler<MyCourseItemFragment>(this);
		courses = new ArrayList<CoursewareDto>();
		// Course icons show the loading drawable while loading and when the URI is empty, and are
		// cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_loading_def)
				.showImageForEmptyUri(R.drawable.ic_loading_def).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the attach flag has no effect, and the returned view is the inflated
		// layout root.
		View rootView = inflater.inflate(R.layout.fragment_my_course_item,
				null, true);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		// Kept for the adapter, which inflates its rows with this context.
		context = rootView.getContext();
		totalTimeView = (TextView) rootView.findViewById(R.id.tv_total_time);
		learnedTimeView = (TextView) rootView.findViewById(R.id.tv_stage_learned);
		if(stage != null){
			// Periods are in seconds and are shown as whole minutes by integer division, e.g. 5430
			// becomes 90; this runs only when a stage is already held as the view is built.
			totalTimeView.setText(String.format("要求时长：%d分钟", stage.period/60));
			learnedTimeView.setText(String.format("剩余时长：%d分钟", stage.remainPeriod/60));
		} 
		stageInfoLayout = (LinearLayout) rootView.findViewById(R.id.lay_stage_info);
		listView = (ListView) rootView.findViewById(R.id.item_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is stored before any check, so the later activity result updates this
				// row.
				selectedIndex = position;
				final CoursewareDto course = courses.get(position);
				// Without a token no further checks run; the login screen receives the course and
				// stage id.
				if(TextUtils.isEmpty(AppConfig.token)) {
					Intent intent = new Intent(getActivity(), LoginDialog.class);
					intent.putExtra("course", course);
					intent.putExtra("learnstageId", stageId);
					getActivity().startActivity(intent);
					return;
				}
				
				// Student info and rule are reloaded from local storage on each tap so the checks
				// below see the latest saved values.
				AppConfig.studentInfo = LocalDataReader.loadStudentInfo();
				AppConfig.rule = LocalDataReader.loadRule();
				
				// 检查激活状态
				if(AppConfig.studentInfo != null && TextUtils.isEmpty(AppConfig.studentInfo.activate)) { // 未激活， 先激活
					// For an unactivated student under study type 2 no course opens; a
					// RefreshEvent is posted on the event bus instead.
					if(AppConfig.rule != null && AppConfig.rule.studytype == 2) {
						EventBusHolder.getInstance().post(new RefreshEvent());
						return;
					}
				}
				
				// 检查人像采集 状态
				if(AppConfig.studentInfo != null && AppConfig.studentInfo.facePhoto == null) {  // 未采集 需要采集
					// Without a face photo or face URL, and with verify style "6" or "1", no
					// course opens and a RefreshEvent is posted instead.
					if(AppConfig.rule != null && TextUtils.isEmpty(AppConfig.studentInfo.faceUrl)) {
						if("6".equals(AppConfig.rule.autoVerifyStyle) || "1".equals(AppConfig.rule.autoVerifyStyle)){
							EventBusHolder.getInstance().post(new RefreshEvent());
							return;
						}
					}
				}
				
				// A tap before the stage request has returned does nothing, as the stage's rules
				// below are not known yet.
				if(stage == null) {
					return;
				}
				if(!"1".equals(stage.available)) { // 当前阶段是否可以学习
					showWarning("请先完成其它阶段的学习");
					return;
				}
				
				if(!"1".equals(course.canStudy)) {  // 当前课件是否可以学习
					showWarning("请先完成其它课件学习");
					return;
				}
				
				// Once the stage is completed, a confirm dialog comes first, and only its confirm
				// button opens the course.
				if("已完成".equals(stage.state)) { // 判断当前阶段是否已完成
					MyAlertDilaog dialog = new MyAlertDilaog();
					dialog.setOnButtonClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int id = v.getId();
							switch (id) {
							case R.id.btn_confirm:
								Intent intent = null;
								// resType 1 opens the video screen when there are no handouts and
								// the handout screen when there are; 2 opens classroom practice; 3
								// opens a web page.
								if(course.resType == 1 && course.handouts == null) { // 视频 
									 intent = new Intent(
											getActivity(),
											VideoCourseActivity.class);
								} else if(course.resType == 1 && course.handouts != null) { // 讲义
									intent = new Intent(
											getActivity(),
											HandoutCourseActivity.class);
								} else if(course.resType == 2) { // 课堂练习
									intent = new Intent(
											getActivity(),
											OnlinePracticeCourseActivity.class);
								} else if(course.resType == 3) { // 网页课件
									intent = new Intent(
											getActivity(),
											WebPageCourseActivity.class);
								}
								intent.putExtra("course", course);
								intent.putExtra("learnstageId", stageId);
								// Started from the parent fragment with request code 0;
								// handleActivityResult reads code 0 with result 1 as time gained
								// on the selected course.
								getParentFragment().startActivityForResult(intent, 0);
								break;
							default:
								break;
							}
							
						}
					});
					Bundle bundle = new Bundle();
					bundle.putString("title", "温馨提醒");
					bundle.putString("msg", "本阶段学时已达标，是否还继续学习？");
					dialog.setArguments(bundle);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					dialog.show(transaction, "alertDilaog");
				} else { // 否则，继续学习
					Intent intent = null;
					// Same type-to-activity mapping as in the dialog branch above.
					if(course.resType == 1 && course.handouts == null) { // 视频 
						 intent = new Intent(
								getActivity(),
								VideoCourseActivity.class);
					} else if(course.resType == 1 && course.handouts != null) { // 讲义
						intent = new Intent(
								getActivity(),
								HandoutCourseActivity.class);
					} else if(course.resType == 2) { // 课堂练习
						intent = new Intent(
								getActivity(),
								OnlinePracticeCourseActivity.class);
					} else if(course.resType == 3) { // 网页课件
						intent = new Intent(
								getActivity(),
								WebPageCourseActivity.class);
					}
					intent.putExtra("course", course);
					intent.putExtra("learnstageId", stageId);
					getParentFragment().startActivityForResult(intent, 0);
				}
			}
		});
		loadingController = (LoadingController) rootView
				.findViewById(R.id.item_loading);

		stageTestButton = (TextView) rootView.findViewById(R.id.stage_test);
		// The stage test runs with request code 2; handleActivityResult treats result 1 for that
		// code as a passed test.
		stageTestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OnlinePracticeActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("title", "阶段测试");
				intent.putExtra("itemId", stageId);
				intent.putExtra("mode", 8);
				getParentFragment().startActivityForResult(intent, 2);
			}
		});
		// Arguments must hold "type", "position", "stageId" and a non-null "datas" list; a missing
		// "datas" makes initialCourses null and size() throws.
		type = getArguments().getString("type");
		position = getArguments().getInt("position");
		stageId = getArguments().getString("stageId");

		@SuppressWarnings("unchecked")
		ArrayList<CoursewareDto> initialCourses = (ArrayList<CoursewareDto>) getArguments()
				.getSerializable("datas");
		// Preloaded courses are shown without any request; refreshStageState then asks for the
		// stage if a token is set and none is held yet.
		if (initialCourses.size() > 0) {
			loadingController.hide();
			if (courses.size() > 0)
				courses.clear();
			courses.addAll(initialCourses);
			adapter = new CourseListAdapter();
			listView.setAdapter(adapter);

			refreshStageState();
		} else {
			// An empty list with no token loads courses by stage id; with a token, the stage
			// request below supplies the courses, on tab 0 only.
			if (TextUtils.isEmpty(AppConfig.token)) { // 没有登录，只获取课件列表
				CoursesLoadTask coursesTask = new CoursesLoadTask(this);
				coursesTask.requestCode = AppConfig.coursesWhat;
				coursesTask.payload = stageId;
				coursesTask.execute();
			}
		}
		// When preloaded courses exist on tab 0, refreshStageState above has already sent one
		// stage request, so two can be pending; each result is handled the same way.
		if (position == 0 && !TextUtils.isEmpty(AppConfig.token)) { // 第一个选项卡，如果用户登录，则获取当前阶段信息
			StageLoadTask stageTask = new StageLoadTask(this);
			stageTask.requestCode = AppConfig.stageWhat;
			StageLoadTask.StageRequest stageRequest = new StageLoadTask.StageRequest();
			// studentInfo must be non-null whenever a token is set, as its ids go into the
			// request.
			stageRequest.registerId = AppConfig.studentInfo.registerId;
			stageRequest.stageId = stageId;
			stageRequest.ruleId = AppConfig.studentInfo.ruleId;
			stageTask.payload = stageRequest;  // 设置请求参数
			stageTask.execute();
		}
		if(AppConfig.token != null && AppConfig.rule != null) {
			stageInfoLayout.setVisibility(View.VISIBLE);
		} else {
			stageInfoLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Hides the stage info row without a token and rule; with a stage, sets the test button from
	 * its state; without one, requests the stage so this runs again when the result is handled.
	 */
	private void refreshStageState() {
		if(AppConfig.token == null || AppConfig.rule == null) {
			stageInfoLayout.setVisibility(View.GONE);
			return;
		}
		// 判断当前阶段是否已完成
		if(stage != null) {
			if("已完成".equals(stage.state)) { 
				stageTestButton.setVisibility(View.INVISIBLE);
				stageTestButton.setText(stage.state);
				stageTestButton.setTextColor(Color.GREEN);
				stageTestButton.setBackgroundDrawable(null);
				stageTestButton.setEnabled(false);
			} else if("未完成".equals(stage.state)){ // 未完成
				// The test button is offered only if a test is needed and enough time is done;
				// e.g. period 3600 with finishedPeriod 3000 hides it, 3600 or more shows it.
				if(!"1".equals(stage.needStageTest) || stage.period > stage.finishedPeriod){
					stageTestButton.setVisibility(View.INVISIBLE);
					stageTestButton.setText(stage.state);
					stageTestButton.setTextColor(Color.RED);
					stageTestButton.setBackgroundDrawable(null);
					stageTestButton.setEnabled(false);
				} else { // 学时够
					stageTestButton.setVisibility(View.VISIBLE);
					stageTestButton.setText("阶段测试");
					stageTestButton.setEnabled(true);
					stageTestButton.setBackgroundResource(R.drawable.layout_border_white_textblue);
					stageTestButton.setTextColor(Color.BLACK);
				}
			}
			
		} else {
			// The result arrives as stageWhat in handleMessage, which calls this method again once
			// stage is set.
			if(!TextUtils.isEmpty(AppConfig.token)) { // 如果用户已登录，但是当前阶段信息为空，则重新请求阶段信息 
				StageLoadTask stageTask = new StageLoadTask(this);
				stageTask.requestCode = AppConfig.stageWhat;
				StageLoadTask.StageRequest stageRequest = new StageLoadTask.StageRequest();
				stageRequest.registerId = AppConfig.studentInfo.registerId;
				stageRequest.stageId = stageId;
				stageRequest.ruleId = AppConfig.studentInfo.ruleId;
				stageTask.payload = stageRequest;  // 设置请求参数
				stageTask.execute();
			}
		}
	}

	/**
	 * Dispatches on msg.what, which onTaskDone set to the task's requestCode.
	 */
	@Override
	void handleMessage(BaseFragment fragment, Message msg) {
		super.handleMessage(fragment, msg);
		if (msg.what == AppConfig.coursesWhat) { // 课件列表请求
			NetworkTask requestTask = (NetworkTask) msg.obj;
			if (requestTask.success) {
				loadingController.hide();
				if (courses.size() > 0)
					courses.clear();
				// The course task's result is expected to be a list of CoursewareDto.
				courses.addAll((ArrayList<CoursewareDto>) requestTask.result);
				adapter = new CourseListAdapter();
				listView.setAdapter(adapter);

				// After the refresh, the list is handed to the parent fragment under this tab's
				// position and type.
				refreshStageState();  // 刷新阶段状态

				((MyCourseFragment) getParentFragment()).appendCourseware(
						position, type, courses);
			} else {
				// On failure the error view offers a retry that sends the same course request
				// again.
				loadingController.showErrorWithRetry("数据加载失败,点击重试");
				loadingController
						.setOnReloadListener(new LoadingController.OnReloadListener() {

							@Override
							public void onReload() {
								loadingController.showLoading();
								CoursesLoadTask coursesTask = new CoursesLoadTask(
										MyCourseItemFragment.this);
								coursesTask.requestCode = AppConfig.coursesWhat;
								coursesTask.payload = stageId;
								coursesTask.execute();
							}
						});
			}
		} else if(msg.what == AppConfig.stageWhat) { //阶段课件列表请求
			NetworkTask requestTask = (NetworkTask) msg.obj;
			if (requestTask.success) {
				loadingController.hide();
				if (courses.size() > 0)
					courses.clear();
				// courses was already cleared above, so a null stage leaves the list empty.
				stage = (StageDto)requestTask.result;
				if (stage != null) {
					courses.addAll(stage.courses);
					adapter = new CourseListAdapter();
					listView.setAdapter(adapter);
					refreshStageState();

					((MyCourseFragment) getParentFragment()).appendCourseware(
							position, type, courses);
					
					totalTimeView.setText(String.format("要求时长：%d分钟", stage.period/60));
					learnedTimeView.setText(String.format("剩余时长：%d分钟", stage.remainPeriod/60));
				} else if (adapter != null) {
					// With a null stage the cleared list is redrawn, so the rows disappear.
					adapter.notifyDataSetChanged();
				}
			} else {
				loadingController.showErrorWithRetry("数据加载失败,点击重试");
				loadingController
						.setOnReloadListener(new LoadingController.OnReloadListener() {
							
							@Override
							public void onReload() {
								loadingController.showLoading();
								StageLoadTask stageTask = new StageLoadTask(MyCourseItemFragment.this);
								stageTask.requestCode = AppConfig.stageWhat;
								StageLoadTask.StageRequest stageRequest = new StageLoadTask.StageRequest();
								stageRequest.registerId = AppConfig.studentInfo.registerId;
								stageRequest.stageId = stageId;
								stageRequest.ruleId = AppConfig.studentInfo.ruleId;
								stageTask.payload = stageRequest;
								stageTask.execute();
							}
						});
			}
		}
	}

	/**
	 * Only the fragment whose position matches reloads its stage; this needs studentInfo, not a
	 * token.
	 */
	@Override
	public void onPositionSelected(int position) {
		if (position != this.position) {
			return;
		}
		if (AppConfig.studentInfo != null) {
			// 刷新状态
			StageLoadTask stageTask = new StageLoadTask(this);
			stageTask.requestCode = AppConfig.stageWhat;
			StageLoadTask.StageRequest stageRequest = new StageLoadTask.StageRequest();
			stageRequest.registerId = AppConfig.studentInfo.registerId;
			stageRequest.stageId = stageId;
			stageRequest.ruleId = AppConfig.studentInfo.ruleId;
			stageTask.payload = stageRequest;
			stageTask.execute();
		}
	}

	/**
	 * Wraps the finished task in a message whose what is the request code, so handleMessage
	 * processes it through the handler's queue.
	 */
	@Override
	public void onTaskDone(NetworkTask task) {
		if (handler == null)
			return;
		Message msg = new Message();
		msg.what = task.requestCode;
		msg.obj = task;
		handler.sendMessage(msg);
	}

	class CourseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// All ids are 0; the click handlers work by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = LinearLayout.inflate(context,
						R.layout.adapter_my_course_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.courseName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.periodText = (TextView) convertView
						.findViewById(R.id.item_period);
				holder.learnedTimeText = (TextView) convertView
						.findViewById(R.id.item_learned_time);
				holder.practiceButton = (TextView) convertView
						.findViewById(R.id.item_course_practice);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.item_arrow);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			final CoursewareDto courseware = courses.get(position);
			// period and learnedTime are second counts as strings; an empty value counts as 0, and
			// any other value must be numeric.
			long period = Long
					.parseLong((TextUtils.isEmpty(courseware.period) ? "0"
							: courseware.period));
			// A row whose learned time reaches its period is greyed, e.g. period 1200 with
			// learnedTime 1500; homework status then chooses arrow or practice button.
			if (period <= Long
					.parseLong((TextUtils.isEmpty(courseware.learnedTime) ? "0"
							: courseware.learnedTime))) {
				convertView.setBackgroundColor(0xffe5e5e5);
				// AppConfig.rule must be non-null here, and the state must be set on each course.
				if(AppConfig.rule.homeworkStatus.equals("1")) {
					if(courseware.state.equals("已完成")) {
						holder.arrowIcon.setVisibility(View.VISIBLE);
						holder.practiceButton.setVisibility(View.GONE);
					} else if(courseware.state.equals("未完成")) {
						holder.arrowIcon.setVisibility(View.GONE);
						holder.practiceButton.setVisibility(View.VISIBLE);
					}
				} else if(AppConfig.rule.homeworkStatus.equals("0")) {
					holder.arrowIcon.setVisibility(View.VISIBLE);
					holder.practiceButton.setVisibility(View.GONE);
				}
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.practiceButton.setVisibility(View.GONE);
			}
			holder.courseName.setText(courseware.name);
			holder.periodText
					.setText(String.format("课件时长:%d分钟", period / 60));
			// Without a token the remaining time and practice button are hidden, overriding the
			// choice above.
			if (TextUtils.isEmpty(AppConfig.token)) {
				holder.learnedTimeText.setVisibility(View.INVISIBLE);
				holder.practiceButton.setVisibility(View.GONE);
			} else {
				holder.learnedTimeText.setVisibility(View.VISIBLE);
				StringBuilder builder = new StringBuilder("剩余时长:");
				// Remaining minutes are (period − gainPeriod) / 60, floored at 0: 1800 and 600
				// give 20, 600 and 900 give 0. A parse failure shows 0, and finally adds the unit
				// either way.
				try {
					int remainMinutes = (Integer.parseInt(courseware.period) - Integer
							.parseInt(courseware.gainPeriod)) / 60;
					remainMinutes = (remainMinutes >= 0 ? remainMinutes : 0);
					builder.append(remainMinutes);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					builder.append(0);
				} catch (Exception e) {
					e.printStackTrace();
					builder.append(0);
				} finally {
					builder.append("分钟");
					holder.learnedTimeText.setText(builder.toString());
				}
			}
			// Set again on each bind so a recycled row uses its current position; result 2 for
			// request code 2 marks the course completed.
			holder.practiceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = position;
					Intent intent = new Intent(getActivity(),
							OnlinePracticeActivity.class);
					intent.putExtra("type", "2"); // 课堂练习
					intent.putExtra("title", "课堂练习");
					intent.putExtra("itemId", courseware.id);
					intent.putExtra("stageId", stageId);
					intent.putExtra("mode", 8);
					getParentFragment().startActivityForResult(intent, 2);
				}
			});
			// The icon address is a fixed prefix joined to the course's picUrl.
			ImageLoader.getInstance().displayImage(
					String.format("%s%s", "http://www.learning-portal.example/",
							courseware.picUrl), holder.icon, displayOptions);
			return convertView;
		}

	}

	/**
	 * Caches the child views of one list row.
	 */
	class ViewHolder {
		ImageView icon;
		TextView courseName;
		TextView periodText;
		TextView learnedTimeText;
		TextView practiceButton;
		ImageView arrowIcon;
	}

	/**
	 * Request code 0 is a course screen, 1 only triggers a redraw, and 2 is classroom practice
	 * (result 2) or the stage test (result 1).
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gained period is written to learnedTime when homework status is "1", which drives
		// the grey row; when it is "0" it goes to gainPeriod, which drives remaining time, and is
		// mirrored into rule.course.
		if (requestCode == 0 && resultCode == 1) {
			String gainPeriod = data.getStringExtra("gainPeriod");
			CoursewareDto courseware = courses.get(selectedIndex);
			if(AppConfig.rule.homeworkStatus.equals("1")) {
				courseware.learnedTime = gainPeriod;
			} else if(AppConfig.rule.homeworkStatus.equals("0")) {
				courseware.gainPeriod = gainPeriod;
				if(AppConfig.rule.course != null) {
					AppConfig.rule.course.gainPeriod = gainPeriod;
				}
			}
			// The adapter exists here once a list has been shown, which a course tap requires.
			adapter.notifyDataSetChanged();

			refreshStageState();

			// 如果有登陆，重新获取当前阶段信息
			if (!TextUtils.isEmpty(AppConfig.token)) {
				StageLoadTask stageTask = new StageLoadTask(this);
				stageTask.requestCode = AppConfig.stageWhat;
				StageLoadTask.StageRequest stageRequest = new StageLoadTask.StageRequest();
				stageRequest.registerId = AppConfig.studentInfo.registerId;
				stageRequest.stageId = stageId;
				stageRequest.ruleId = AppConfig.studentInfo.ruleId;
				stageTask.payload = stageRequest; // 设置请求参数
				stageTask.execute();
			}
		} else if (requestCode == 1 && resultCode == 1) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			refreshStageState();
		} else if (requestCode == 2 && resultCode == 2) { // 课堂练习，完成后返回
			// Completed practice marks the course done and sets gainPeriod to period, so its
			// remaining time shows 0.
			CoursewareDto courseware = courses.get(selectedIndex);
			courseware.state = "已完成";
			courseware.gainPeriod = courseware.period;
			if(AppConfig.rule.course != null) {
				AppConfig.rule.course.gainPeriod = courseware.period;
			}
			adapter.notifyDataSetChanged();

			refreshStageState();
		} else if (requestCode == 2 && resultCode == 1) { // 阶段测试完成，返回
			// A passed test closes the stage, makes it unavailable, adds its period to the
			// finished total, and has the parent update its buttons.
			stage.state = "已完成";
			stage.available = "0"; // 已完成的阶段不可再学
			AppConfig.rule.curStudyStateDto.finishGainPeriod += stage.period; // 已完成学时加上这个阶段的学时数
			((MyCourseFragment)getParentFragment()).refreshButtonState();
			refreshStageState();

			
		}
	}
}
