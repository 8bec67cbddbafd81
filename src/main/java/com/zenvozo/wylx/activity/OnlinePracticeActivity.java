/*
 * Runs a question-practice screen that loads questions, shows one per page in a swipeable pager,
 * and handles favorites, wrong-question lists and timed tests. The integer `mode` from the
 * launching Intent decides three things: which loader task runs at start, how the bottom buttons
 * are labelled and what they do, and which work runs on each page change. Every loader or submit
 * task reports back through `handleResponse`, which posts it to `handler`; `dispatchMessage` then
 * switches on `requestCode` to rebuild `questions`, `fragments` and the pager adapter. In modes 3
 * and 8 a countdown runs, `computeScore` totals the answers, and `showScoreDialog` either restarts
 * or closes the screen, in mode 8 only after `submitScore` gets a reply. The fields `questions`,
 * `fragments`, `currentIndex` and `paper` are shared by all of these paths and must stay in step.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.EndTestDto;
import com.zenvozo.wylx.bean.OptionDto;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.bean.Questions;
import com.zenvozo.wylx.dialog.ExamScoreDialog;
import com.zenvozo.wylx.dialog.MyAlertDilaog;
import com.zenvozo.wylx.fragment.BaseFragment;
import com.zenvozo.wylx.fragment.QuestionFragment;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TransformViewPager;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.NetworkTask;
import unnamed.TaskCallback;
import unnamed.FavoriteDbHelper;
import unnamed.WrongQuestionDbHelper;
import unnamed.LoadCachedQuestionsTask;
import unnamed.LoadDbQuestionsTask;
import unnamed.LoadQuestionsByTypeTask;
import unnamed.LoadPagedQuestionsTask;
import unnamed.LoadExamTask;
import unnamed.LoadQuestionsByTypeDbTask;
import unnamed.EndTestSubmitTask;
import unnamed.FragmentAdapterBase;
import unnamed.ExamCountDownTimer;
import unnamed.DeviceUtil;

/**
 * Receives finished tasks through the TaskCallback interface and turns them into handler messages,
 * so all list and view updates happen in `dispatchMessage`.
 */
public class OnlinePracticeActivity extends BaseActivity implements TaskCallback {
    /**
     * One QuestionFragment per entry of `questions`, at the same index; every reload clears and
     * rebuilds this list before a new adapter is set.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * All questions loaded so far; in paged modes each new page is appended, and in favorite or
     * wrong-question modes removed items are taken out.
     */
    private ArrayList<QuestioneDto> questions = new ArrayList<QuestioneDto>();
    /**
     * Replaced each time a new load or submit starts and set back to null once a reply dismisses
     * it.
     */
    private ProgressDialog loadingDialog;
    public TransformViewPager questionPager;
    /**
     * Comes from the "mode" extra and defaults to 2; it picks the loader, the button labels and
     * the per-page behavior.
     */
    private int mode; //刷题模式
    /**
     * Index into `questions` and `fragments` for the page on screen; the page listener and the
     * previous/next buttons keep it current.
     */
    private int currentIndex;
    private TextView questionCountView;
    /**
     * Only the paged and exam loaders set this; when null, the counters fall back to
     * `questions.size()`, and the timer and scoring read its `testPaperRule`.
     */
    private Questions paper;
    /**
     * Queues task results so that `dispatchMessage` handles them one message at a time.
     */
    private MessageHandler<OnlinePracticeActivity> handler;
    private TextView timerView;
    private ExamCountDownTimer countDownTimer;
    private String practiceType; //练习类型
    /**
     * 1 means restart the test and 2 means exit; `dispatchMessage` reads it when the
     * TASK_SUBMIT_SCORE reply arrives.
     */
    private int pendingAction; //当前提交分数后的待处理操作(重考、退出)
    /**
     * Last page requested; it starts at 1, goes up before each next-page request and goes back
     * down if that request fails.
     */
    private int pageNo = 1; //分页请求当前页码;
    /**
     * Elapsed time as text, rewritten on every timer tick and passed to the score dialog.
     */
    private String timeText; //答题所用时间
    /**
     * Increased inside `computeScore` for each answered question.
     */
    private int answeredCount; //答题数量
    /**
     * Increased inside `computeScore` for each question whose answer matches.
     */
    private int rightCount; //答对数量
    /**
     * Set from `computeScore` before the score dialog is shown; `submitScore` and the
     * TASK_SUBMIT_SCORE branch compare it with `passScore`.
     */
    private int score; //成绩
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before `initViews` looks up any view ids.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_practice);
        initViews();
    }

    /**
     * Reads the Intent extras, wires the title bar and page listener, relabels the bottom buttons
     * for the current mode, then opens a non-cancelable loading dialog and starts exactly one
     * loader task chosen by mode.
     */
    private void initViews() {
        // Created before any task starts, so that `handleResponse` always has a handler to post
        // to.
        handler = new MessageHandler<>(this);
        ((TitleBar) findViewById(R.id.online_practice_titlebar))
                .configure(getIntent().getStringExtra("title"), TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button just closes the screen; nothing is submitted.
                finish();
            }
        });
        questionCountView = (TextView) findViewById(R.id.tx_question_num);
        // Shows 0/0 until the first load reply sets the real counter.
        questionCountView.setText("0/0");
        practiceType = getIntent().getStringExtra("type");
        itemId = getIntent().getStringExtra("itemId");
        // If the caller passes no "mode" extra, the default of 2 sends loading down the
        // paged-loader branch.
        mode = getIntent().getIntExtra("mode", 2);
        questionPager = (TransformViewPager) findViewById(R.id.questions_viewpgaer);
        // Each page change updates `currentIndex` and the counter, then runs work that depends on
        // mode; modes 3 and 8 get no fav-button refresh and no analysis panel.
        questionPager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The total is the paper-wide count when a paper is loaded, so with 20 of 100
                // questions fetched, page one reads "1/100".
                questionCountView.setText(String.format("%d/%d", currentIndex + 1, paper != null ? paper.total : questions.size()));
                // Modes 1, 2 and 4 pick the favorite check by login: with no token they use the
                // practiceType-keyed lookup, otherwise the lookup by id alone.
                if (mode == 1 || mode == 2 || mode == 4) {
                    if (TextUtils.isEmpty(AppConfig.token)) {
                        refreshFavButtonForType();
                    } else {
                        refreshFavButton();
                    }
                    updateAnalyseViews(position);
                    if (mode == 1 || mode == 2) {
                        // Only modes 1 and 2 page through results here; mode 4 loads its whole
                        // list in one task.
                        loadNextPageIfNeeded(position);
                    }
                } else if (mode == 3) {
                    // Mode 3 also pages but has no favorite button, since that slot shows the
                    // unanswered list.
                    loadNextPageIfNeeded(position);
                } else if (mode == 6) {
                    refreshFavButton();
                    updateAnalyseViews(position);
                } else if (mode == 5) {
                    refreshWrongButtonForType();
                    updateAnalyseViews(position);
                } else if (mode == 7) {
                    refreshWrongButton();
                    updateAnalyseViews(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // In the timed modes, the analyse button becomes a submit button and the favorite button
        // becomes an unanswered-list button; `onBtnClick` branches on the same modes.
        if (mode == 3 || mode == 8) {
            TextView analyse = (TextView) findViewById(R.id.tx_btn_question_analyse);
            TextView fav = (TextView) findViewById(R.id.tx_btn_question_fav);
            analyse.setText("交卷");
            fav.setText("未答");
            ImageView analyseIcon = (ImageView) findViewById(R.id.ic_btn_question_analyse);
            ImageView favIcon = (ImageView) findViewById(R.id.ic_btn_question_fav);
            analyseIcon.setImageResource(R.drawable.ic_practice_submit);
            favIcon.setImageResource(R.drawable.ic_unanser);
        } else if (mode == 5 || mode == 7) {
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_focus);
            TextView favtx = (TextView) findViewById(R.id.tx_btn_question_fav);
            favtx.setText("移除此题");
        }

        // Non-cancelable, so the user cannot reach an empty pager before the first load reply
        // dismisses it.
        loadingDialog = ProgressDialog.show(this, null, "数据加载中...", false, false);
        // Each branch sets a distinct requestCode that `dispatchMessage` uses to choose its
        // handling; modes 1, 2 and 3 and any other value fall to the final branch.
        if (mode == 4) {//根据题目类型获取题目
            LoadQuestionsByTypeTask task = new LoadQuestionsByTypeTask(this);
            task.requestCode = AppConfig.TASK_GETTYPE_TOPIC;
            task.payload = practiceType;
            task.execute();
        } else if (mode == 6) {//收藏题目
            LoadCachedQuestionsTask task = new LoadCachedQuestionsTask(this);
            task.requestCode = AppConfig.TASK_FAV;
            task.execute();
        } else if (mode == 7) {//错题
            LoadDbQuestionsTask task = new LoadDbQuestionsTask(this);
            task.requestCode = AppConfig.TASK_WRONG;
            task.execute();
        } else if (mode == 5) {
            LoadQuestionsByTypeDbTask task = new LoadQuestionsByTypeDbTask(this);
            task.requestCode = AppConfig.TASK_GETTYPE_TOPIC_CACHE;
            task.payload = practiceType;
            task.execute();
        } else if (mode == 8) {
            // Mode 8 loads a whole paper keyed by the student's registration and rule ids plus the
            // practice type and item id, and its reply shares the TASK_GET_PAPER handling with the
            // paged loader.
            LoadExamTask task = new LoadExamTask(this);
            task.requestCode = AppConfig.TASK_GET_PAPER;
            LoadExamTask.ExamParams params = new LoadExamTask.ExamParams();
            params.registryId = AppConfig.studentInfo.registerId;
            params.ruleId = AppConfig.studentInfo.ruleId;
            params.type = practiceType;
            params.itemId = itemId;
            task.payload = params;
            task.execute();
        } else {
            // Asks for page `pageNo`, which is still 1 at this point; later pages come from
            // `loadNextPageIfNeeded`.
            LoadPagedQuestionsTask task = new LoadPagedQuestionsTask(this);
            task.requestCode = AppConfig.TASK_GET_PAPER;
            LoadPagedQuestionsTask.PagedQuestionsParams params = new LoadPagedQuestionsTask.PagedQuestionsParams();
            params.type = practiceType;
            params.mode = mode;
            params.pageNo = pageNo;
            task.payload = params;
            task.execute();
        }
    }

    /**
     * Requests the next page only when the user reaches the last loaded question and more pages
     * exist; for example pageNo 1, totalPage 5, 20 loaded and index 19 asks for page 2. It reads
     * `paper`, so it must only run after a paged load has set it.
     */
    private void loadNextPageIfNeeded(int index) {
        //如果预加载页码小于总页数，加载新的题目
        if (pageNo < paper.totalPage && index == questions.size() - 1) {
            // This dialog is cancelable, unlike the first one, so the user can dismiss it while
            // the page is fetched.
            loadingDialog = ProgressDialog.show(this, null, "加载更多题目...", false, true);
            LoadPagedQuestionsTask newTask = new LoadPagedQuestionsTask(this);
            newTask.requestCode = AppConfig.TASK_GET_PAPER_NEXT;
            LoadPagedQuestionsTask.PagedQuestionsParams params = new LoadPagedQuestionsTask.PagedQuestionsParams();
            params.type = practiceType;
            params.mode = mode;
            // The page number goes up before the request; the TASK_GET_PAPER_NEXT failure branch
            // puts it back so the same page can be asked for again.
            params.pageNo = (++pageNo);
            newTask.payload = params;
            newTask.execute();
        }
    }

    @Override
    protected void handleResponse(NetworkTask task) {
        Message m = new Message();
        m.what = task.requestCode;
        m.obj = task;
        handler.sendMessage(m);
    }

    @Override
    void dispatchMessage(BaseActivity activity, Message msg) {
        super.dispatchMessage(activity, msg);
        // Reply for the first page of a paged load or for a whole exam paper (mode 8).
        if (msg.what == AppConfig.TASK_GET_PAPER) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            NetworkTask task = (NetworkTask) msg.obj;
            if (task.success) {
                paper = (Questions) task.result;
                // The loaded questions are appended, so `questions` holds the questions of every
                // page loaded so far.
                questions.addAll(paper.questions);
                // An empty paper closes the screen at once, since the counter and fav-button
                // refresh below would index into an empty list.
                if (questions.size() == 0) {
                    Toast.makeText(this, "此科目下暂无题目", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                int size = this.questions.size();
                // Each fragment gets its index, the mode and its question; for example, 20
                // questions yield fragments 0 to 19 on positions 0 to 19.
                for (int i = 0; i < size; i++) {
                    QuestionFragment fragment = new QuestionFragment();
                    Bundle b = new Bundle();
                    b.putInt("position", i);
                    b.putInt("mode", mode);
                    b.putSerializable("question", questions.get(i));
                    fragment.setArguments(b);
                    fragments.add(fragment);
                }
                currentIndex = 0;
                questionCountView.setText(String.format("%d/%d", currentIndex + 1, paper.total));
                // A new adapter is set instead of notifying the old one, so the pager builds its
                // pages from the fresh fragment list.
                questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                // Keeps three pages on each side in memory on Honeycomb and later, and one on
                // older devices; every rebuild below repeats this.
                if (DeviceUtil.isHoneycombOrLater()) {
                    questionPager.setOffscreenPageLimit(3);
                } else {
                    questionPager.setOffscreenPageLimit(1);
                }
                // In the timed modes, a missing rule only triggers a warning here;
                // `startCountdown` falls back to 60 minutes and scoring is refused later.
                if (mode == 3 || mode == 8) {
                    if (paper.testPaperRule == null) {
                        Toast.makeText(this, "考试规则为空,无法计算得分", Toast.LENGTH_LONG).show();
                    }
                    // The countdown starts only on the first page, so later pages do not restart
                    // it.
                    if (pageNo == 1) {
                        startCountdown();
                    }
                } else {
                    // The non-timed paths initialize the favorite button for question 0 with the
                    // practiceType-keyed lookup.
                    if (questions.size() > 0) {
                        refreshFavButtonForType();
                    }
                }
            } else {
                // Only a failed first page closes the screen; at that point there is nothing to
                // show.
                if (pageNo == 1) {
                    finish();
                    Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();
                }
            }
        } else if (msg.what == AppConfig.TASK_GET_PAPER_NEXT) { //分页获取考试题集--加载下一页
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            NetworkTask task = (NetworkTask) msg.obj;
            if (task.success) {
                Questions nextPage = (Questions) task.result;
                questions.addAll(nextPage.questions);
                int size = questions.size();
                // The fragment list is cleared and rebuilt from scratch, so old fragments are not
                // left alongside new ones.
                if (fragments.size() > 0) {
                    fragments.clear();
                }
                for (int i = 0; i < size; i++) {
                    QuestionFragment fragment = new QuestionFragment();
                    Bundle b = new Bundle();
                    b.putInt("position", i);
                    b.putInt("mode", mode);
                    b.putSerializable("question", questions.get(i));
                    fragment.setArguments(b);
                    fragments.add(fragment);
                }
                questionCountView.setText(String.format("%d/%d", currentIndex + 1, this.paper.total));
                questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                if (DeviceUtil.isHoneycombOrLater()) {
                    questionPager.setOffscreenPageLimit(3);
                } else {
                    questionPager.setOffscreenPageLimit(1);
                }
                if (mode != 3 && questions.size() > 0) {
                    refreshFavButtonForType();
                }
                // Setting a new adapter moves the pager back to the start, so the saved index is
                // applied again; the counter keeps paper.total as its total.
                questionPager.setCurrentItem(currentIndex);
            } else {
                // Rolls back the early increment in `loadNextPageIfNeeded`, so reaching the last
                // question again retries the same page.
                pageNo--;
                Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();
            }
        } else if (msg.what == AppConfig.TASK_GETTYPE_TOPIC || msg.what == AppConfig.TASK_FAV) {// 根据题目类型获取题目、收藏题目
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            NetworkTask task = (NetworkTask) msg.obj;
            if (task.success) {
                questions.addAll((ArrayList<QuestioneDto>) task.result);
                int size = this.questions.size();
                for (int i = 0; i < size; i++) {
                    QuestionFragment fragment = new QuestionFragment();
                    Bundle b = new Bundle();
                    b.putInt("position", i);
                    b.putInt("mode", mode);
                    b.putSerializable("question", questions.get(i));
                    fragment.setArguments(b);
                    fragments.add(fragment);
                }
                currentIndex = 0;
                questionCountView.setText(String.format("%d/%d", currentIndex + 1, questions.size()));
                questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                if (DeviceUtil.isHoneycombOrLater()) {
                    questionPager.setOffscreenPageLimit(3);
                } else {
                    questionPager.setOffscreenPageLimit(1);
                }
                // The countdown branch only applies when mode is 3; the other modes pick the
                // favorite check by login, as in the page listener.
                if (mode == 3) {
                    if (pageNo == 1) {
                        startCountdown();
                    }
                } else {
                    if (questions.size() > 0) {
                        if (TextUtils.isEmpty(AppConfig.token)) {
                            refreshFavButtonForType();
                        } else {
                            refreshFavButton();
                        }
                    }
                }
            } else {
                if (pageNo == 1) {
                    finish();
                    Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();
                }
            }
        } else if (msg.what == AppConfig.TASK_WRONG || msg.what == AppConfig.TASK_GETTYPE_TOPIC_CACHE) {//错题
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            NetworkTask task = (NetworkTask) msg.obj;
            if (task.success) {
                questions.addAll((ArrayList<QuestioneDto>) task.result);
                int size = this.questions.size();
                for (int i = 0; i < size; i++) {
                    QuestionFragment fragment = new QuestionFragment();
                    Bundle b = new Bundle();
                    b.putInt("position", i);
                    b.putInt("mode", mode);
                    b.putSerializable("question", questions.get(i));
                    fragment.setArguments(b);
                    fragments.add(fragment);
                }
                currentIndex = 0;
                questionCountView.setText(String.format("%d/%d", currentIndex + 1, questions.size()));
                questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                if (DeviceUtil.isHoneycombOrLater()) {
                    questionPager.setOffscreenPageLimit(3);
                } else {
                    questionPager.setOffscreenPageLimit(1);
                }
            } else {
                if (pageNo == 1) {
                    finish();
                    Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();
                }
            }
        } else if (msg.what == AppConfig.TASK_SUBMIT_SCORE) { // 提交成绩
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            NetworkTask task = (NetworkTask) msg.obj;
            if (task.success) {
                if (pendingAction == 1) {
                    // Restarts this screen with the same Intent; FLAG_ACTIVITY_FORWARD_RESULT
                    // passes the result target on to the new instance, and this one finishes
                    // below.
                    startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                } else if (pendingAction == 2) {
                    // On exit, the result code depends on passing and on the practice type: "2"
                    // gives 2, "1" gives 1, "0" gives 3 only when the server reply has pass status
                    // "1", and everything else gives 0.
                    if (score >= paper.testPaperRule.passScore) {
                        if (practiceType.equals("2")) {
                            setResult(2);
                        } else if (practiceType.equals("1")) {
                            setResult(1);
                        } else if (practiceType.equals("0")) {
                            // For type "0" with a null reply, no result code is set here before
                            // finishing.
                            if (task.result != null) {
                                EndTestDto dto = (EndTestDto) task.result;
                                if (dto.getPassStatus().equals("1")) {
                                    setResult(3);//结业考试通过
                                } else {
                                    // Shows the required number of passes and the number done so
                                    // far from the reply before returning 0.
                                    Toast.makeText(this, String.format("结业测试总共需要%s次，目前已完成%s次", dto.getStipulatePassNum(), dto.getPassNum()), Toast.LENGTH_SHORT).show();
                                    setResult(0);
                                }
                            }
                        } else {
                            setResult(0);
                        }
                    } else {
                        setResult(0);
                    }
                }
                // The screen closes after any successful submit, for both restart and exit.
                finish();
            } else {
                // On failure the screen stays open with its dialogs, so the user can pick a button
                // again.
                Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any unrecognized message code is treated like a failed load and closes the screen
            // only while on the first page.
            if (pageNo == 1) {
                finish();
                Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Click handler for the bottom controls, matched by view id; each button's meaning depends on
     * mode, as set up in `initViews`.
     */
    public void onBtnClick(View view) {
        int vid = view.getId();
        if (vid == R.id.pre_question) {
            // Stops at the first question instead of wrapping, and still refreshes the counter.
            if (currentIndex > 0) {
                currentIndex--;
                questionPager.setCurrentItem(currentIndex, true);
            } else {
                Toast.makeText(this, "已经是第一题", Toast.LENGTH_SHORT).show();
            }
            questionCountView.setText(String.format("%d/%d", currentIndex + 1, paper != null ? paper.total : questions.size()));
        } else if (vid == R.id.next_question) {
            // The bound is the loaded count, not paper.total, so the next button cannot go past
            // questions that are not yet fetched.
            if (currentIndex < questions.size() - 1) {
                currentIndex++;
                questionPager.setCurrentItem(currentIndex, true);
            } else {
                Toast.makeText(this, "已经是最后一题", Toast.LENGTH_SHORT).show();
            }
            questionCountView.setText(String.format("%d/%d", currentIndex + 1, paper != null ? paper.total : questions.size()));
        } else if (vid == R.id.btn_question_analyse) {
            if (mode == 3 || mode == 8) {
                showSubmitDialog();
            } else {
                // Outside the timed modes this button acts on the current page's fragment through
                // `resetOptions`.
                QuestionFragment f = (QuestionFragment) fragments.get(currentIndex);
                f.resetOptions();
            }
        } else if (vid == R.id.btn_question_fav) {
            if (mode == 3 || mode == 8) {//未答
                // Collects the indices of unanswered questions and opens UnanswerActivity with
                // them; its pick comes back in `onActivityResult` under request code 0.
                ArrayList<Integer> anspos = new ArrayList<Integer>();
                int size = questions.size();
                for (int i = 0; i < size; i++) {
                    QuestioneDto question = questions.get(i);
                    if (!question.answered) {
                        anspos.add(i);
                    }
                }
                if (anspos.size() > 0) {
                    Intent i = new Intent(this, UnanswerActivity.class);
                    i.putExtra("positions", anspos);
                    startActivityForResult(i, 0);
                } else {
                    Toast.makeText(this, "无未答题目", Toast.LENGTH_SHORT).show();
                }
            } else if (mode == 4 || mode == 2 || mode == 1) {
                QuestioneDto curQuestion = questions.get(currentIndex);
                // Modes 1, 2 and 4 toggle a favorite keyed by practiceType and question id, then
                // update the button text and icon to match.
                if (!FavoriteDbHelper.getInstance(getApplicationContext()).isFavoriteByType(practiceType, curQuestion.id)) {
                    FavoriteDbHelper.getInstance(getApplicationContext()).insertWithType(practiceType, curQuestion);
                    TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
                    favBtn.setText("取消收藏");
                    ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
                    fav.setImageResource(R.drawable.rating_focus);
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    FavoriteDbHelper.getInstance(getApplicationContext()).removeByType(practiceType, curQuestion.id);
                    TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
                    favBtn.setText("收藏此题");
                    ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
                    fav.setImageResource(R.drawable.rating_normal);
                    Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    // Only mode 4 drops the unfavorited question from the list on screen and
                    // rebuilds the pager; modes 1 and 2 keep showing it.
                    if (mode == 4) {//更新收藏视图
                        questions.remove(curQuestion);
                        int num = questions.size();
                        if (num > 0) {
                            if (currentIndex >= num) {
                                // This always works out to num - 1, the new last index; for
                                // example currentIndex 4 with 4 left gives 4 - (4 - 4 + 1) = 3.
                                currentIndex = currentIndex - (currentIndex - num + 1);
                            }
                            if (fragments.size() > 0) {
                                fragments.clear();
                            }
                            for (int i = 0; i < num; i++) {
                                QuestionFragment fragment = new QuestionFragment();
                                Bundle b = new Bundle();
                                b.putInt("position", i);
                                b.putInt("mode", mode);
                                b.putSerializable("question", questions.get(i));
                                fragment.setArguments(b);
                                fragments.add(fragment);
                            }
                            questionCountView.setText(String.format("%d/%d", currentIndex + 1, num));
                            questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                            if (DeviceUtil.isHoneycombOrLater()) {
                                questionPager.setOffscreenPageLimit(3);
                            } else {
                                questionPager.setOffscreenPageLimit(1);
                            }
                            questionPager.setCurrentItem(currentIndex);
                            updateAnalyseViews(currentIndex);
                            refreshFavButtonForType();
                        } else {
                            Toast.makeText(this, "收藏已被清空", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            } else if (mode == 6) {
                QuestioneDto curQuestion = questions.get(currentIndex);
                // Mode 6 uses the id-only favorite store, and unfavoriting removes the question
                // from the list just as in mode 4.
                if (!FavoriteDbHelper.getInstance(getApplicationContext()).isFavorite(curQuestion.id)) {
                    FavoriteDbHelper.getInstance(getApplicationContext()).insertQuestion(curQuestion);
                    TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
                    favBtn.setText("取消收藏");
                    ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
                    fav.setImageResource(R.drawable.rating_focus);
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    FavoriteDbHelper.getInstance(getApplicationContext()).removeByQid(curQuestion.id);
                    TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
                    favBtn.setText("收藏此题");
                    ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
                    fav.setImageResource(R.drawable.rating_normal);
                    Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    //更新收藏视图
                    questions.remove(curQuestion);
                    int num = questions.size();
                    if (num > 0) {
                        if (currentIndex >= num) {
                            currentIndex = currentIndex - (currentIndex - num + 1);
                        }
                        if (fragments.size() > 0) {
                            fragments.clear();
                        }
                        for (int i = 0; i < num; i++) {
                            QuestionFragment fragment = new QuestionFragment();
                            Bundle b = new Bundle();
                            b.putInt("position", i);
                            b.putInt("mode", mode);
                            b.putSerializable("question", questions.get(i));
                            fragment.setArguments(b);
                            fragments.add(fragment);
                        }
                        questionCountView.setText(String.format("%d/%d", currentIndex + 1, num));
                        questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                        if (DeviceUtil.isHoneycombOrLater()) {
                            questionPager.setOffscreenPageLimit(3);
                        } else {
                            questionPager.setOffscreenPageLimit(1);
                        }
                        questionPager.setCurrentItem(currentIndex);
                        updateAnalyseViews(currentIndex);
                        refreshFavButton();
                    } else {
                        Toast.makeText(this, "收藏已被清空", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } else if (mode == 5) {
                QuestioneDto curQuestion = questions.get(currentIndex);
                // Mode 5 only removes the question; if it is no longer stored under practiceType,
                // nothing happens.
                if (WrongQuestionDbHelper.getInstance(getApplicationContext()).isWrongByType(practiceType, curQuestion.id)) {
                    WrongQuestionDbHelper.getInstance(getApplicationContext()).removeByType(practiceType, curQuestion.id);
                    TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
                    favBtn.setText("已经移除");
                    ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
                    fav.setImageResource(R.drawable.rating_normal);
                    Toast.makeText(this, "移除成功", Toast.LENGTH_SHORT).show();
                    //更新错题视图
                    questions.remove(curQuestion);
                    int num = questions.size();
                    if (num > 0) {
                        if (currentIndex >= num) {
                            currentIndex = currentIndex - (currentIndex - num + 1);
                        }
                        if (fragments.size() > 0) {
                            fragments.clear();
                        }
                        for (int i = 0; i < num; i++) {
                            QuestionFragment fragment = new QuestionFragment();
                            Bundle b = new Bundle();
                            b.putInt("position", i);
                            b.putInt("mode", mode);
                            b.putSerializable("question", questions.get(i));
                            fragment.setArguments(b);
                            fragments.add(fragment);
                        }
                        questionCountView.setText(String.format("%d/%d", currentIndex + 1, num));
                        questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                        if (DeviceUtil.isHoneycombOrLater()) {
                            questionPager.setOffscreenPageLimit(3);
                        } else {
                            questionPager.setOffscreenPageLimit(1);
                        }
                        questionPager.setCurrentItem(currentIndex);
                        updateAnalyseViews(currentIndex);
                        refreshWrongButtonForType();
                    } else {
                        Toast.makeText(this, "错题集被清空", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } else if (mode == 7) {
                QuestioneDto curQuestion = questions.get(currentIndex);
                // Mode 7 does the same as mode 5, but keyed by question id alone.
                if (WrongQuestionDbHelper.getInstance(getApplicationContext()).isWrong(curQuestion.id)) {
                    WrongQuestionDbHelper.getInstance(getApplicationContext()).removeByQid(curQuestion.id);
                    TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
                    favBtn.setText("已经移除");
                    ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
                    fav.setImageResource(R.drawable.rating_normal);
                    Toast.makeText(this, "移除成功", Toast.LENGTH_SHORT).show();
                    //更新错题视图
                    questions.remove(curQuestion);
                    int num = questions.size();
                    if (num > 0) {
                        if (currentIndex >= num) {
                            currentIndex = currentIndex - (currentIndex - num + 1);
                        }
                        if (fragments.size() > 0) {
                            fragments.clear();
                        }
                        for (int i = 0; i < num; i++) {
                            QuestionFragment fragment = new QuestionFragment();
                            Bundle b = new Bundle();
                            b.putInt("position", i);
                            b.putInt("mode", mode);
                            b.putSerializable("question", questions.get(i));
                            fragment.setArguments(b);
                            fragments.add(fragment);
                        }
                        questionCountView.setText(String.format("%d/%d", currentIndex + 1, num));
                        questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                        if (DeviceUtil.isHoneycombOrLater()) {
                            questionPager.setOffscreenPageLimit(3);
                        } else {
                            questionPager.setOffscreenPageLimit(1);
                        }
                        questionPager.setCurrentItem(currentIndex);
                        updateAnalyseViews(currentIndex);
                        refreshWrongButton();
                    } else {
                        Toast.makeText(this, "错题集被清空", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier timer so that only one runs, then starts a countdown of `totalTime`
     * minutes, or 60 minutes with no rule, ticking every second.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The length is in milliseconds; for example totalTime 90 gives 90 × 60 × 1000 =
        // 5,400,000.
        countDownTimer = new ExamCountDownTimer(paper.testPaperRule != null ? paper.testPaperRule.totalTime * 60 * 1000 : 60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished, int percent) {
                // Splits the remaining time into hours, minutes and seconds, zero-padded to two
                // digits; for example 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3600 −
                // 120 = 5 s, shown as "01 : 02 : 05".
                long hour = millisUntilFinished / (1000 * 60 * 60);
                long min = millisUntilFinished / (1000 * 60);
                long second = millisUntilFinished / 1000;
                long hourtomin = hour * 60;
                min = min - hourtomin;
                long minutetosec = 60 * min;
                second = second - hourtomin * 60 - minutetosec;
                String mhour = hour < 10 ? String.format("0%d", hour) : String.format("%d", hour);
                String mmin = min < 10 ? String.format("0%d", min) : String.format("%d", min);
                String msecond = second < 10 ? String.format("0%d", second) : String.format("%d", second);
                timerView.setText(String.format("%s : %s : %s", mhour, mmin, msecond));
                // Elapsed time is the full length minus what remains, split the same way; it is
                // kept only for the score dialog.
                long useTime = (paper.testPaperRule != null ? paper.testPaperRule.totalTime * 60 * 1000 : 60 * 60 * 1000) - millisUntilFinished;
                long th = useTime / (1000 * 60 * 60);
                long tm = useTime / (1000 * 60);
                long ts = useTime / 1000;
                tm = tm - th * 60;
                ts = ts - th * 60 * 60 - tm * 60;
                timeText = String.format("%d小时%d分%d秒", th, tm, ts);
            }

            @Override
            public void onFinish() {
                //时间到,自动交卷
                if (paper.testPaperRule != null) {
                    score = computeScore();
                    showScoreDialog();
                }
            }
        }.start();
        timerView = (TextView) findViewById(R.id.timer);
        timerView.setVisibility(View.VISIBLE);
        int minutes = paper.testPaperRule != null ? paper.testPaperRule.totalTime : 60;
        // Shows the full length before the first tick; for example 90 minutes reads "01 : 30 :
        // 00".
        timerView.setText(String.format("%02d : %02d : 00", minutes / 60, minutes % 60));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is frozen while the screen is in the background, so elapsed time counts only
        // time on screen.
        if (mode == 3 || mode == 8) {
            if (countDownTimer != null) {
                countDownTimer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == 3 || mode == 8) {
            if (countDownTimer != null) {
                countDownTimer.resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so that `onFinish` cannot open a dialog after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Serves pages straight from the outer `fragments` list, so the count and each item always
     * match its current contents; each rebuild installs a new instance.
     */
    public class QuestionPagerAdapter extends FragmentAdapterBase {
        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int location) {
            return fragments.get(location);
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
     * Sets the favorite button for the current question from the practiceType-keyed store;
     * `currentIndex` must point into a non-empty `questions`.
     */
    private void refreshFavButtonForType() {
        QuestioneDto curQuestion = questions.get(currentIndex);
        if (FavoriteDbHelper.getInstance(getApplicationContext()).isFavoriteByType(practiceType, curQuestion.id)) {// favored
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("取消收藏");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_focus);
        } else {// unfavored
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("收藏此题");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_normal);
        }
    }

    /**
     * Shows "remove" with the focus icon while the current question is still stored under
     * practiceType, and the "removed" text with the normal icon otherwise.
     */
    private void refreshWrongButtonForType() {
        QuestioneDto curQuestion = questions.get(currentIndex);
        if (WrongQuestionDbHelper.getInstance(getApplicationContext()).isWrongByType(practiceType, curQuestion.id)) {
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("移除此题");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_focus);
        } else {
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("已经移除");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_normal);
        }
    }

    /**
     * Does the same as `refreshWrongButtonForType`, but checks the wrong-question store by
     * question id alone.
     */
    private void refreshWrongButton() {
        QuestioneDto curQuestion = questions.get(currentIndex);
        if (WrongQuestionDbHelper.getInstance(getApplicationContext()).isWrong(curQuestion.id)) {
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("移除此题");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_focus);
        } else {
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("已经移除");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_normal);
        }
    }

    /**
     * Does the same as `refreshFavButtonForType`, but checks the favorite store by question id
     * alone.
     */
    private void refreshFavButton() {
        QuestioneDto curQuestion = questions.get(currentIndex);
        if (FavoriteDbHelper.getInstance(getApplicationContext()).isFavorite(curQuestion.id)) {// favored
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("取消收藏");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_focus);
        } else {// unfavored
            TextView favBtn = (TextView) findViewById(R.id.tx_btn_question_fav);
            favBtn.setText("收藏此题");
            ImageView fav = (ImageView) findViewById(R.id.ic_btn_question_fav);
            fav.setImageResource(R.drawable.rating_normal);
        }
    }

    /**
     * Asks the user to confirm submission and, when questions are unanswered, shows how many; the
     * confirm button then scores and opens the score dialog.
     */
    private void showSubmitDialog() {
        ArrayList<Integer> anspos = new ArrayList<Integer>();
        int size = questions.size();
        for (int i = 0; i < size; i++) {
            QuestioneDto question = questions.get(i);
            if (!question.answered) {
                anspos.add(i);
            }
        }
        final MyAlertDilaog dialog = new MyAlertDilaog();
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_confirm) {
                    // Without a rule there is nothing to score with, so confirming does nothing
                    // beyond the toast.
                    if (paper.testPaperRule == null) {
                        Toast.makeText(OnlinePracticeActivity.this, "考试规则为空,无法计算得分", Toast.LENGTH_LONG).show();
                        return;
                    }
                    score = computeScore();
                    OnlinePracticeActivity.this.showScoreDialog();
                }
            }
        });
        Bundle b = new Bundle();
        b.putString("title", "确认交卷");
        b.putString("msg", anspos.size() > 0 ? String.format("还有%d道题没有做,确认交卷吗？", anspos.size()) : "确认交卷？");
        dialog.setArguments(b);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The tag "df" names this dialog within the fragment manager.
        dialog.show(transaction, "df");
    }

    /**
     * Sends the score, the pass flag ("1" if score ≥ passScore, else "0") and the student ids; the
     * reply comes back as TASK_SUBMIT_SCORE.
     */
    private void submitScore() {
        loadingDialog = ProgressDialog.show(this, null, "提交成绩...", false, true);
        EndTestSubmitTask endtask = new EndTestSubmitTask(this);
        endtask.requestCode = AppConfig.TASK_SUBMIT_SCORE;
        EndTestSubmitTask.EndTestRequest para = new EndTestSubmitTask.EndTestRequest();
        if (score >= paper.testPaperRule.passScore) {
            para.result = "1";
        } else {
            para.result = "0";
        }
        para.registryId = AppConfig.studentInfo.registerId;
        para.ruleId = AppConfig.studentInfo.ruleId;
        para.score = String.valueOf(score);
        para.type = practiceType;
        para.itemId = itemId;
        // For practice type "2", the item id is joined with the stageId extra; for example item
        // "12" and stage "3" send "12,3".
        if (para.type.equals("2")) {
            para.itemId = String.format("%s,%s", itemId, getIntent().getExtras().getString("stageId"));
        }
        endtask.payload = para;
        endtask.execute();
    }

    /**
     * Pauses the timer and shows the result. In mode 8 both buttons submit the score first and
     * record what to do after; in other modes continue restarts the screen and exit closes it,
     * without submitting. It reads `countDownTimer` and `paper.testPaperRule`, so it runs only
     * after a timed start with a rule.
     */
    private void showScoreDialog() {
        ExamScoreDialog dialog;
        countDownTimer.pause();
        if (mode == 8) {
            if (score >= paper.testPaperRule.passScore) {
                // In mode 8 the constructor flag differs by pass or fail, passing `false` on a
                // pass.
                dialog = new ExamScoreDialog(false);
            } else {
                dialog = new ExamScoreDialog();
            }
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.btn_continue) {
                        // `pendingAction` is set just after the submit starts; the
                        // TASK_SUBMIT_SCORE branch reads it when the reply arrives.
                        submitScore();
                        pendingAction = 1;//重考本题集
                    } else if (view.getId() == R.id.btn_exit) {
                        submitScore();
                        pendingAction = 2;//退出
                    }
                }
            });
        } else {
            dialog = new ExamScoreDialog();
            final ExamScoreDialog diaref = dialog;
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.btn_continue) {
                        diaref.dismiss();
                        // Starts a fresh copy of this screen with the same Intent and closes this
                        // one, so the test reloads from the start.
                        startActivity(getIntent());//重考本题集
                        finish();
                    } else if (view.getId() == R.id.btn_exit) {
                        diaref.dismiss();
                        finish();//退出
                    }
                }
            });
        }
        // Not cancelable, so the user must choose continue or exit.
        dialog.setCancelable(false);
        Bundle data = new Bundle();
        data.putInt("passScore", paper.testPaperRule.passScore);
        data.putInt("answeredSum", answeredCount);
        data.putInt("rightSum", rightCount);
        data.putString("time", timeText);
        data.putInt("score", score);
        dialog.setArguments(data);
        FragmentTransaction transac = getSupportFragmentManager().beginTransaction();
        transac.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(transac, "esd");
    }

    /**
     * Adds points by question type for each answered question whose matched choices equal
     * `answers`, and also counts answered and right questions. Answered questions that miss are
     * stored as wrong questions, by id when logged in and by `localType` otherwise.
     */
    private int computeScore() {
        int score = 0;
        for (QuestioneDto question : questions) {
            if (question.answered) {
                answeredCount++;
                // Only options that are both selected and marked right are joined,
                // comma-separated, in option order; for example picking A and C of right A,C
                // builds "A,C", and that must equal `answers` exactly.
                StringBuffer sb = new StringBuffer();
                for (OptionDto option : question.options) {
                    if (option.iSelected && option.isRight) {
                        sb.append(option.choice);
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (sb.toString().equals(question.answers)) {
                    // Types 1, 2 and 3 add singleScore, multiScore and judgeScore; any other type
                    // counts as right but adds no points.
                    if (question.type == 1) {
                        score += paper.testPaperRule.singleScore;
                    } else if (question.type == 2) {
                        score += paper.testPaperRule.multiScore;
                    } else if (question.type == 3) {
                        score += paper.testPaperRule.judgeScore;
                    }
                    rightCount++;
                } else {
                    //加入错题集
                    if (!TextUtils.isEmpty(AppConfig.token)) {
                        // Checks the store before inserting so the same question is not added
                        // twice.
                        if (!WrongQuestionDbHelper.getInstance(getApplicationContext()).isWrong(question.id)) {
                            WrongQuestionDbHelper.getInstance(getApplicationContext()).insertQuestion(question);
                        }
                    } else {
                        if (!WrongQuestionDbHelper.getInstance(getApplicationContext()).isWrongByType(question.localType, question.id)) {
                            WrongQuestionDbHelper.getInstance(getApplicationContext()).insertWithType(question.localType, question);
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * Shows the analysis panel for the question at `position`: a "wrong" line with the standard
     * answer when it was answered wrongly, the standard answer alone when it is answered and
     * `showRight` is set, and hides the panel otherwise.
     */
    public void updateAnalyseViews(int position) {
        final QuestioneDto curQuestion = questions.get(position);
        if (curQuestion.answered && !curQuestion.answerRight) {
            findViewById(R.id.analyse_container).setVisibility(View.VISIBLE);
            final TextView correctText = (TextView) findViewById(R.id.wrong_toast);
            correctText.setVisibility(View.VISIBLE);
            correctText.setText(String.format("您答错了,标准答案为:%s", curQuestion.answers));
            final TextView analyse = (TextView) findViewById(R.id.analyse_toast);
            analyse.setVisibility(View.VISIBLE);
            analyse.setText(curQuestion.analyse);
        } else {
            if (curQuestion.answered && curQuestion.showRight) {
                findViewById(R.id.analyse_container).setVisibility(View.VISIBLE);
                final TextView correctText = (TextView) findViewById(R.id.wrong_toast);
                correctText.setVisibility(View.VISIBLE);
                correctText.setText(String.format("标准答案为:%s", curQuestion.answers));
                final TextView analyse = (TextView) findViewById(R.id.analyse_toast);
                analyse.setVisibility(View.VISIBLE);
                analyse.setText(curQuestion.analyse);
            } else {
                findViewById(R.id.analyse_container).setVisibility(View.GONE);
                // Only the container and the answer line are hidden; the analysis text view's own
                // visibility is left unchanged inside the hidden container.
                findViewById(R.id.wrong_toast).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the UnanswerActivity launch; result 1 carries the index of the
        // question to jump to, defaulting to 0.
        if (requestCode == 0) {
            if (resultCode == 1) {
                questionPager.setCurrentItem(data.getIntExtra("position", 0));
            }
        }
    }
}
