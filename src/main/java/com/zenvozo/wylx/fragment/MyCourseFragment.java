/*
 * Shows the learner's course stages as tabbed pages, with a greeting, a study-hours line, one
 * action button and an ad banner. initViews starts background tasks that depend on the login
 * token. Each task reports back through onTaskDone, which wraps it in a Message keyed by the
 * task's request code, and handleMessage branches on that code to build pages, update the global
 * rule, set texts or fill the banner. Stage lists are cached per type in stageMap. fragments holds
 * the pages that CoursePagerAdapter serves, and it is rebuilt together with the nav tabs each time
 * a list is shown. Results from launched course and test screens come back through
 * onActivityResult, which adds study time, notifies pages and asks for a fresh study state.
 */
package com.zenvozo.wylx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.WebActivity;
import com.zenvozo.wylx.activity.HandoutCourseActivity;
import com.zenvozo.wylx.activity.OnlinePracticeActivity;
import com.zenvozo.wylx.activity.OnlinePracticeCourseActivity;
import com.zenvozo.wylx.activity.OnlineSignupActivity;
import com.zenvozo.wylx.activity.VideoCourseActivity;
import com.zenvozo.wylx.activity.WebPageCourseActivity;
import com.zenvozo.wylx.bean.AdDto;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.IdNameDto;
import com.zenvozo.wylx.bean.MessageDto;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.ui.component.LoadingController;
import com.zenvozo.wylx.ui.component.NavTabBar;
import com.zenvozo.wylx.ui.component.TransformViewPager;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdTask;
import unnamed.AppConfig;
import unnamed.BannerClickListener;
import unnamed.ImageLoaderDisplayer;
import unnamed.DeviceInfo;
import unnamed.EventBusHolder;
import unnamed.FragmentAdapterBase;
import unnamed.LocalDataReader;
import unnamed.MessageTask;
import unnamed.NetworkTask;
import unnamed.CourseRefreshEvent;
import unnamed.RuleFetchTask;
import unnamed.RuleLoadTask;
import unnamed.StageListTask;
import unnamed.TaskCallback;

/**
 * Implements TaskCallback so that every task started here can call onTaskDone on this fragment;
 * the UI work for each result happens later, in handleMessage.
 */
public class MyCourseFragment extends BaseFragment implements TaskCallback {

    /**
     * The stage type that should be on screen. A stage-list result for any other type is cached
     * but not displayed. It starts as the same key that the logged-out path requests.
     */
    private String currentType = "jsll";

    private TransformViewPager viewPager;

    private LoadingController loadingController;

    /**
     * Page fragments in tab order, where index i matches tab i and the page's "position" argument.
     * CoursePagerAdapter reads this list directly, so it is cleared and refilled before each new
     * adapter is set.
     */
    private ArrayList<BaseFragment> fragments;

    private NavTabBar navTabBar;

    /**
     * Index of the selected page. It is reset to 0 whenever the pages are rebuilt, and it is used
     * to route activity results and onResume calls to one page.
     */
    private int currentPosition;

    private MessageHandler<MyCourseFragment> handler;

    /**
     * Stage lists cached by type key: the payload types of stage-list requests, plus "user" for
     * the stages carried in the rule. showStages skips the network when a key is already present.
     */
    private Map<String, ArrayList<IdNameDto>> stageMap;

    /**
     * Rule from the last successful rule fetch, which may be null if the fetch returned none. The
     * same object is also stored in AppConfig.rule.
     */
    private RuleDto rule;

    private TextView welcomeText;
    private TextView studyStateText;

    private TextView toLoginDes;

    private View noticeToLogin;

    private Banner banner;

    /**
     * Latest ad result. On a banner click, its adurl list is indexed by the banner position.
     */
    private AdDto ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建消息处理器
		handler = new MessageHandler<MyCourseFragment>(this);
		// The handler and both collections are created here, before onCreateView, because
		// initViews already starts tasks whose results use them.
		fragments = new ArrayList<BaseFragment>();
		stageMap = new HashMap<String, ArrayList<IdNameDto>>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载视图布局
		View root = inflater.inflate(R.layout.fragment_my_course, null, true);
		initViews(root);
        // Paired with unregister in onDestroyView, so event registration follows the view's
        // lifetime rather than the fragment's.
        EventBusHolder.getInstance().register(this);
		return root;
	}

	private void initViews(View root) {
        // The stub image and the empty-URI image both show the ad placeholder, and loaded images
        // are cached in memory and on disc.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_ad_loading_def)
                .showImageForEmptyUri(R.drawable.ic_ad_loading_def)
                .cacheInMemory(true).cacheOnDisc(true).build();

		viewPager = (TransformViewPager) root
				.findViewById(R.id.my_course_view_pager);
		loadingController = (LoadingController) root
				.findViewById(R.id.my_course_loading);
		navTabBar = (NavTabBar) root.findViewById(R.id.my_course_navtab);
		// 标签栏代理
		navTabBar.setOnNavTabSelectedListener(new NavTabBar.OnNavTabSelectedListener() {

			@Override
			public void onTabSelected(int position) {
				// Moving the pager fires onPageSelected, which then updates currentPosition and
				// the tab state.
				viewPager.setCurrentItem(position);
			}

		});
		viewPager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar and the current page in sync when the user swipes, and tells
				// the newly shown page its position so it can react.
				currentPosition = position;
				navTabBar.selectTab(position, false);
				fragments.get(currentPosition).onPositionSelected(currentPosition);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		welcomeText = (TextView) root.findViewById(R.id.loginstate_des1);
		studyStateText = (TextView) root.findViewById(R.id.loginstate_des2);
		toLoginDes = (TextView) root.findViewById(R.id.tologin_des);
		noticeToLogin = root.findViewById(R.id.notice_to_login);
        banner = (Banner) root.findViewById(R.id.my_course_ad);

        banner.setOnBannerListener(new BannerClickListener() {
            @Override
            public void onBannerClick(int position) {

                // position is used as an index into adurl, so the URL list is expected to line up
                // with the adpic list shown in the banner. A missing or empty list means clicks
                // are ignored.
                if(ad != null && ad.getAdurl() != null && ad.getAdurl().size() > 0) {
                    WebActivity.start(getActivity(), ad.getAdurl().get(position), "");
                }
            }
        });

		// Without a token, the button offers signup, a login-tip message is fetched and the
		// default "jsll" stage list is loaded. With a token, the training rule is fetched and its
		// stages are shown under the "user" key.
		if (TextUtils.isEmpty(AppConfig.token)) {
			updateActionButton(0);

            MessageTask task = new MessageTask(this);
            task.requestCode = AppConfig.MSG_LOGIN_TIPS;
            task.execute();

            StageListTask stageTask = new StageListTask(this);
            stageTask.requestCode = AppConfig.MSG_STAGE_LIST;
            stageTask.payload = "jsll";
            stageTask.execute();
        } else {
			updateActionButton(1);

            // 加载培训规则
            RuleFetchTask task = new RuleFetchTask(this);
            task.requestCode = AppConfig.MSG_RULE;
            RuleFetchTask.RuleRequest request = new RuleFetchTask.RuleRequest();
            // The rule is requested by the student's register id and rule id, so this branch needs
            // AppConfig.studentInfo to be set whenever a token exists.
            request.registerId = AppConfig.studentInfo.registerId;
            request.ruleId = AppConfig.studentInfo.ruleId;
            task.payload = request;
            task.execute();
        }

        // 加载广告
        AdTask adTask = new AdTask(this);
        // The ad is requested in both login states.
        adTask.requestCode = AppConfig.MSG_AD;
        adTask.execute();
    }

	/**
	 * With force set, or with no cached list, this shows loading and requests the list;
	 * handleMessage displays it only if the type still equals currentType. Otherwise it builds
	 * tabs and pages straight from the cache. Example: if showStages("a", false) is followed by
	 * showStages("b", false) before "a" returns, the "a" result is cached on arrival but not
	 * shown.
	 */
	public void showStages(String type, boolean force) {
		currentType = type;
		// 强制显示或者缺少本地缓存时显示加载视图
		if (force || stageMap.get(type) == null) {
			loadingController.showLoading();
			// 启动阶段列表加载任务
			StageListTask task = new StageListTask(this);
			task.requestCode = AppConfig.MSG_STAGE_LIST;
			task.payload = type;
			task.execute();
		}else {
			ArrayList<IdNameDto> stages = stageMap.get(type);
			// A request still out for another type must not leave its loading view over these
			// pages.
			loadingController.hide();
			// 重置导航栏
			navTabBar.reset();
			currentPosition = 0;
			if (fragments.size() > 0) {
				fragments.clear();
			}
			// 添加阶段导航项及页面
			int count = stages.size();
			// Each stage becomes one tab plus one MyCourseItemFragment, whose arguments carry its
			// index, type, stage id and courseware list.
			for (int i = 0; i < count; i++) {
				IdNameDto stage = stages.get(i);
				navTabBar.addTab(stage.name, R.drawable.divider_my_course_stage);
				// 设置参数
				MyCourseItemFragment fragment = new MyCourseItemFragment();
				Bundle args = new Bundle();
				args.putInt("position", i);
				args.putString("type", type);
				args.putString("stageId", stage.id);
				// appendCourseware grows the cached stage's courseware list, found by this same
				// position index, so later rebuilds from the cache include the added items.
				args.putSerializable("datas", stage.coursewareDtos);
				fragment.setArguments(args);
				fragments.add(fragment);
			}
			// 添加适配控制器
			if (fragments.size() > 0) {
				// A new adapter is set only when at least one page was built.
				viewPager.setAdapter(new CoursePagerAdapter(
						getChildFragmentManager()));
				viewPager.setOffscreenPageLimit(3);
			}
			// Tabs are laid out across the full screen width once all of them have been added.
			navTabBar.layoutTabs(DeviceInfo.screenWidth, 0);
		}
	}

	/**
	 * Adds loaded courseware to one cached stage. position is the stage's index within the type's
	 * list. Nothing happens when the cache is empty or the type has no stages.
	 */
	public void appendCourseware(int position, String type,
			ArrayList<CoursewareDto> coursewareDtos) {
		if (stageMap == null || stageMap.size() == 0) {
			return;
		}
		ArrayList<IdNameDto> stages = stageMap.get(type);
		if (stages != null && stages.size() > 0) {
			stages.get(position).coursewareDtos.addAll(coursewareDtos);
		}
	}

	/**
	 * Serves pages straight from fragments, so the page count and order always follow that list.
	 */
	class CoursePagerAdapter extends FragmentAdapterBase {

		public CoursePagerAdapter(FragmentManager fm) {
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

	}

	@Override
	void handleMessage(BaseFragment self, Message message) {
		// 调用父类方法
		super.handleMessage(self, message);
		if (message.what == AppConfig.MSG_STAGE_LIST) {
			// message.obj is the NetworkTask passed to onTaskDone, and its request code picked
			// this branch.
			final NetworkTask task = (NetworkTask) message.obj;
			// In the callbacks this fragment handles, a true success flag is taken as a finished
			// request: the result is read only in this branch, and the else branch shows the load
			// error with a retry.
			if (task.success) {
				@SuppressWarnings("unchecked")
				ArrayList<IdNameDto> stages = (ArrayList<IdNameDto>) task.result;
				// 获取成功,可能有数据也可能没有数据
				if (stages != null && stages.size() > 0) {// 有数据
					// The list is cached before the type check, so a late answer for a type no
					// longer on screen still saves a request the next time that type is shown.
					stageMap.put((String) task.payload, stages);
					if (!currentType.equals(task.payload)) {
						return;
					}
					loadingController.hide();
					// 重置导航栏
					navTabBar.reset();
					currentPosition = 0;
					if (fragments.size() > 0) {
						fragments.clear();
					}
					// 添加阶段导航项及页面
					int count = stages.size();
					for (int i = 0; i < count; i++) {
						IdNameDto stage = stages.get(i);
						navTabBar.addTab(stage.name,
								R.drawable.divider_my_course_stage);
						// 设置参数
						MyCourseItemFragment fragment = new MyCourseItemFragment();
						Bundle args = new Bundle();
						args.putInt("position", i);
						args.putString("type", (String) task.payload);
						args.putString("stageId", stage.id);
						args.putSerializable("datas", stage.coursewareDtos);
						fragment.setArguments(args);
						fragments.add(fragment);
					}
					// 添加适配控制器
					if (fragments.size() > 0) {
						viewPager.setAdapter(new CoursePagerAdapter(
								getChildFragmentManager()));
						viewPager.setOffscreenPageLimit(1);
					}
					navTabBar.layoutTabs(DeviceInfo.screenWidth, 0);
				} else {// 无数据
					loadingController.showErrorWithRetry("暂无数据,请稍候重试");
				}
			} else {
				// A code value of -10 selects the network error text; any other failure shows
				// the generic load-failed text.
				if (task.code == -10) {
					loadingController
							.showErrorWithRetry(getString(R.string.load_net_errot));
				} else {
					loadingController
							.showErrorWithRetry(getString(R.string.load_failed));
				}
				// Retry repeats the failed request with that task's own request code and payload,
				// so it reloads the same type even if currentType has changed since.
				loadingController
						.setOnReloadListener(new LoadingController.OnReloadListener() {
							@Override
							public void onReload() {
								loadingController.showLoading();
								// 启动阶段列表加载任务
								StageListTask retryTask = new StageListTask(
										MyCourseFragment.this);
								retryTask.requestCode = task.requestCode;
								retryTask.payload = task.payload;
								retryTask.execute();
							}
						});
			}
		} else if (message.what == AppConfig.MSG_RULE) {
            // On success, the rule is stored globally even when null, and a non-null rule is also
            // saved locally. Its stages are shown under the "user" key, and then the current study
            // state is requested.
            final NetworkTask task = (NetworkTask) message.obj;
            if (task.success) {
                rule = (RuleDto) task.result;
                // 保存规则,给其他模块使用
                AppConfig.rule = rule;
                if (rule != null) {
                    // 保存规则到本地
                    LocalDataReader.saveRule(rule);
                }
                // 获取成功,可能有数据也可能没有数据
                ArrayList<IdNameDto> stages = rule != null ? rule.stages : null;
                if (stages != null && stages.size() > 0) {// 有数据
                    // Caching under "user" lets a later showStages("user", false) rebuild the
                    // pages without a request.
                    stageMap.put("user", stages);
                    loadingController.hide();
                    // 重置导航栏
                    navTabBar.reset();
                    currentPosition = 0;
                    if (fragments.size() > 0) {
                        fragments.clear();
                    }
                    // 添加阶段导航项及页面
                    int count = stages.size();
                    for (int i = 0; i < count; i++) {
                        IdNameDto stage = stages.get(i);
                        navTabBar.addTab(stage.name,
                                R.drawable.divider_my_course_stage);
                        // 设置参数
                        MyCourseItemFragment fragment = new MyCourseItemFragment();
                        Bundle args = new Bundle();
                        args.putInt("position", i);
                        args.putString("type", "user");
                        args.putString("stageId", stage.id);
                        args.putSerializable("datas", stage.coursewareDtos);
                        fragment.setArguments(args);
                        fragments.add(fragment);
                    }
                    // 添加适配控制器
                    if (fragments.size() > 0) {
                        viewPager.setAdapter(new CoursePagerAdapter(
                                getChildFragmentManager()));
                        viewPager.setOffscreenPageLimit(1);
                    }
                    navTabBar.layoutTabs(DeviceInfo.screenWidth, 0);
                } else {// 无数据
                    loadingController.showErrorWithRetry("暂无数据,请稍候重试");
                }

                // 增加对规则的请求,用于更新界面
                RuleLoadTask loadtask = new RuleLoadTask(this);
                // The answer arrives as MSG_STUDY_STATE and fills in the hours text and the
                // button.
                loadtask.requestCode = AppConfig.MSG_STUDY_STATE;
                RuleLoadTask.RuleRequest request = new RuleLoadTask.RuleRequest();
                request.registerId = AppConfig.studentInfo.registerId;
                request.ruleId = AppConfig.studentInfo.ruleId;
                loadtask.payload = request;
                loadtask.execute();
            } else {
                if (task.code == -10) {
                    loadingController
                            .showErrorWithRetry(getString(R.string.load_net_errot));
                } else {
                    loadingController
                            .showErrorWithRetry(getString(R.string.load_failed));
                }
                loadingController
                        .setOnReloadListener(new LoadingController.OnReloadListener() {
                            @Override
                            public void onReload() {
                                loadingController.showLoading();
                                // 重新加载培训规则
                                RuleFetchTask retryTask = new RuleFetchTask(
                                        MyCourseFragment.this);
                                // Retry sends the same register and rule ids with the same request
                                // code, so the result takes this MSG_RULE path again.
                                retryTask.requestCode = task.requestCode;
                                retryTask.payload = task.payload;
                                retryTask.execute();
                            }
                        });
            }
		} else if(message.what == AppConfig.MSG_STUDY_STATE) {
			NetworkTask task = (NetworkTask) message.obj;
			// The rule request may have returned no rule, which leaves nothing to update.
			if(task.success && AppConfig.rule != null) {
				// 仅更新学习状态相关字段
				RuleDto stateRule = (RuleDto)task.result;
				// Only the state-related fields are copied onto the global rule, so the stages and
				// other settings from the first fetch stay unchanged.
				AppConfig.rule.learnStatgeId = stateRule.learnStatgeId;
				AppConfig.rule.curStudyStateDto = stateRule.curStudyStateDto;
                AppConfig.rule.course = stateRule.course;
				// 保存到本地
				LocalDataReader.saveRule(AppConfig.rule);
				// 直接根据curStudyState修改UI
				if(rule != null && rule.curStudyStateDto != null) {
					// 已学学时以秒计
					int gainSecond = Integer.parseInt(AppConfig.rule.curStudyStateDto.gainPeriod);
					// gainPeriod must be a decimal integer string, or parseInt throws. For
					// example, 5430 seconds gives 5430 / 3600 = 1 hour and (5430 % 3600) / 60 = 30
					// minutes, shown as 1时30分.
					studyStateText.setText(String.format("已学学时:%d时%d分", gainSecond / 3600, (gainSecond % 3600) / 60));
					// 按钮状态
					refreshButtonState();
				}
			}
			else {
				// This toast shows both when the request fails and when no global rule exists yet.
				Toast.makeText(getActivity(), "学员当前学习状态获取失败", Toast.LENGTH_SHORT).show();
			}
		}
        else if(message.what == AppConfig.MSG_LOGIN_TIPS) {
            NetworkTask task = (NetworkTask) message.obj;
            if(task.success) {
                MessageDto dto = (MessageDto)task.result;
                // msgOne goes to the welcome line, and msgTwo is used only when msgOne is empty.
                // onResume later replaces the welcome text whenever student info exists.
                if(!TextUtils.isEmpty(dto.msgOne)) {
                    welcomeText.setText(dto.msgOne);
                } else if(!TextUtils.isEmpty(dto.msgTwo)) {
                    studyStateText.setText(dto.msgTwo);
                }
            }
        }
        else if(message.what == AppConfig.MSG_AD) {
            NetworkTask task = (NetworkTask) message.obj;
            if(task.success) {
                ad = (AdDto)task.result;
                // The banner is filled only when the ad has at least one picture; otherwise it is
                // left untouched.
                if(ad != null && ad.getAdpic() != null && ad.getAdpic().size() > 0) {
                    banner.setImages(ad.getAdpic())
                            .setImageLoader(new ImageLoaderDisplayer())
                            .start();
                }
            }
        }
	}

    @Override
    public void onTaskDone(NetworkTask task) {
        // Each finished task is posted to the handler instead of being handled in place, with the
        // task itself as obj and its request code as what.
        Message msg = new Message();
        msg.what = task.requestCode;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    /**
     * Sets the button label and replaces its click listener: 0 opens signup, 1 resumes the current
     * course, 2 starts the completion test, and 3 shows a completed label whose click does
     * nothing. Any other value changes nothing.
     */
    private void updateActionButton(int state) {
		if (state == 0) {
			toLoginDes.setText("学驾报名");
			noticeToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OnlineSignupActivity.class);
					startActivity(intent);
				}
			});
		} else if (state == 1) {
			toLoginDes.setText("继续学习");
			noticeToLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This listener reads AppConfig.rule when clicked, so a rule must be present
					// by then; the click does nothing until the rule has a current course.
					if (AppConfig.rule.course == null) {
						return;
					}
					if (AppConfig.rule.curStudyStateDto != null) {
						// Points the course at the last studied courseware id, so the launched
						// screen resumes there.
						AppConfig.rule.course.id = AppConfig.rule.curStudyStateDto.lastStudyCId;
					}
					CoursewareDto course = AppConfig.rule.course;
					Intent intent = null;
					// resType 1 opens the video or handout screen, depending on whether handouts
					// are present. 2 opens an online practice course and 3 a web page; any other
					// value launches nothing.
					if (course.resType == 1 && course.handouts == null) {

						intent = new Intent(getActivity(),VideoCourseActivity.class);

					} else if (course.resType == 1 && course.handouts != null) {

						intent = new Intent(getActivity(),HandoutCourseActivity.class);

					} else if (course.resType == 2) {

						intent = new Intent(getActivity(),OnlinePracticeCourseActivity.class);

					} else if (course.resType == 3) {

						intent = new Intent(getActivity(),WebPageCourseActivity.class);

					}

					if (intent != null) {

						intent.putExtra("course", course);
						intent.putExtra("learnstageId", AppConfig.rule.learnStatgeId
								+ "");
						// Request code 1 routes the result to the onActivityResult branch that
						// adds study time and passes the result to every page.
						startActivityForResult(intent, 1);
					}
				}
			});
		} else if (state == 2) {
			toLoginDes.setText("结业测试");
			noticeToLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OnlinePracticeActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("title", "结业测试");
					intent.putExtra("itemId", (String) null);
					// Opens the practice screen in mode 8 with no item id. Its request code 2 is
					// handled in onActivityResult, where result 3 marks the test as no longer
					// needed.
					intent.putExtra("mode", 8);

					startActivityForResult(intent, 2);
				}
			});
		} else if (state == 3) {
			toLoginDes.setText("已结业");
			noticeToLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Chooses the button from the global rule. Without a rule or a token it is signup. With
	 * totalHoursStyle "4" it is the test when needGradeTest is "1", and continue learning
	 * otherwise. Any other style keeps the current button.
	 */
	public void refreshButtonState() {
		if (AppConfig.rule == null || AppConfig.token == null) {
			updateActionButton(0);
			return;
		}
		if (AppConfig.rule.totalHoursStyle.equals("4")) {
			// This path needs curStudyStateDto to be set whenever totalHoursStyle is "4".
			if ("1".equals(AppConfig.rule.curStudyStateDto.needGradeTest)) {
				updateActionButton(2);
				return;
			} else {
				updateActionButton(1);
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means study time may have been added: addPeriod seconds (0 if absent) are
		// summed onto gainPeriod. For example, 3000 + 900 = 3900, shown as 1时5分.
		if (requestCode == 0 && resultCode == 1) {
			if (AppConfig.rule.curStudyStateDto != null) {
				// 累加本次学习的学时(秒)
				int gainPeriod = Integer
						.parseInt(AppConfig.rule.curStudyStateDto.gainPeriod)
						+ data.getIntExtra("addPeriod", 0);
				AppConfig.rule.curStudyStateDto.gainPeriod = gainPeriod + "";

				studyStateText.setText(String.format("已学学时:%d时%d分",
						gainPeriod / 3600, (gainPeriod % 3600) / 60));
			}
			// Results for request 0 go only to the selected page.
			fragments.get(currentPosition).handleActivityResult(requestCode,
					resultCode, data);
		} else if (requestCode == 1 && resultCode == 1) {
			if (AppConfig.rule.curStudyStateDto != null) {
				// 累加本次学习的学时(秒)
				int gainPeriod = Integer
						.parseInt(AppConfig.rule.curStudyStateDto.gainPeriod)
						+ data.getIntExtra("addPeriod", 0);
				AppConfig.rule.curStudyStateDto.gainPeriod = gainPeriod + "";

                // The course's own gainPeriod is taken as sent back by the finished screen,
                // separately from the summed total.
                AppConfig.rule.course.gainPeriod = data.getStringExtra("gainPeriod");

				studyStateText.setText(String.format("已学学时:%d时%d分",
						gainPeriod / 3600, (gainPeriod % 3600) / 60));
			}

            // 这个地方设置以便于刷新当前界面
			for (BaseFragment fragment : fragments) {
				// For request 1, every page receives the result, not only the selected one.
				fragment.handleActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 2 && (resultCode == 2 || resultCode == 1)) {
			fragments.get(currentPosition).handleActivityResult(requestCode,
					resultCode, data);
		} else if (requestCode == 2 && resultCode == 3 && AppConfig.rule != null) {
			// Result 3 from the test clears needGradeTest, and refreshButtonState then switches to
			// continue learning when totalHoursStyle is "4".
			AppConfig.rule.curStudyStateDto.needGradeTest = "0";
			refreshButtonState();
		}
		// Runs after the branches above. Any of the three request codes with result 1 also
		// re-requests the study state, whose answer can then replace the locally summed hours.
		if((requestCode == 0 || requestCode == 1 || requestCode == 2) && resultCode == 1){
			RuleLoadTask loadtask = new RuleLoadTask(this);
			loadtask.requestCode = AppConfig.MSG_STUDY_STATE;
            RuleLoadTask.RuleRequest request = new RuleLoadTask.RuleRequest();
            request.registerId = AppConfig.studentInfo.registerId;
            request.ruleId = AppConfig.studentInfo.ruleId;
            loadtask.payload = request;
			loadtask.execute();
		}
	}

	/**
	 * Receives CourseRefreshEvent posts while registered. The body is empty, so these events
	 * change nothing here.
	 */
	public void onEventMainThread(CourseRefreshEvent event) {}
	
	@Override
	public void onResume() {
		super.onResume();
        if(AppConfig.studentInfo != null) {
            // The welcome line is refreshed from the current student name on every resume.
            welcomeText.setText(String.format("学员:%s,欢迎回来", AppConfig.studentInfo.name));
        }
		// Only once pages exist: the selected page is told again that it is visible, and the study
		// state is requested again.
		if(fragments != null && fragments.size() > 0) {
			fragments.get(currentPosition).onPositionSelected(currentPosition);
			if (AppConfig.studentInfo != null) {
                RuleLoadTask loadtask = new RuleLoadTask(this);
                loadtask.requestCode = AppConfig.MSG_STUDY_STATE;
                RuleLoadTask.RuleRequest request = new RuleLoadTask.RuleRequest();
                request.registerId = AppConfig.studentInfo.registerId;
                request.ruleId = AppConfig.studentInfo.ruleId;
                loadtask.payload = request;
                loadtask.execute();
			}
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHolder.getInstance().unregister(this);
    }
}
