/*
 * Shows a pager of practice questions fetched from the server and lets the user step through them
 * with swipes or previous/next buttons. On creation it reads the title, type and mode extras,
 * shows a blocking progress dialog and runs one paged-questions task for page 1. The task result
 * returns through handleResponse as a Message whose what is the request code, and dispatchMessage
 * turns each question into a QuestionFragment. The pager and the counter text share currentIndex
 * with the buttons.
 */
package com.zenvozo.wylx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.bean.Questions;
import com.zenvozo.wylx.fragment.BaseFragment;
import com.zenvozo.wylx.fragment.QuestionFragment;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TransformViewPager;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.DeviceUtil;
import unnamed.FragmentAdapterBase;
import unnamed.LoadPagedQuestionsTask;
import unnamed.NetworkTask;

public class SimulationsActivity extends BaseActivity {

    private String type;
    private int mode;
    /**
     * Sent as the request's page number, and read on failure to decide whether the screen closes.
     */
    private int page = 1;

    private MessageHandler<SimulationsActivity> handler;

    private ProgressDialog loadingDialog;
    /**
     * Zero-based position of the visible question; the counter shows it plus one.
     */
    private int currentIndex;
    public TransformViewPager viewPager;
    private TextView questionCounter;
    /**
     * One fragment per entry of questions, in the same order; the pager adapter reads only this
     * list.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private ArrayList<QuestioneDto> questions = new ArrayList<QuestioneDto>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_practice);
        initViews();
    }

    private void initViews() {

        handler = new MessageHandler<>(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.online_practice_titlebar);
        titleBar.configure(getIntent().getStringExtra("title"), TitleBar.Mode.MODE_BACK,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        questionCounter = (TextView) findViewById(R.id.tx_question_num);
        questionCounter.setText("0/0");
        type = getIntent().getStringExtra("type");
        // The mode extra defaults to 2 when the intent lacks it.
        mode = getIntent().getIntExtra("mode", 2);

        viewPager = (TransformViewPager) findViewById(R.id.questions_viewpgaer);
        viewPager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                currentIndex = position;
                // For example, selecting position 4 with 20 questions loaded shows "5/20".
                questionCounter.setText(String.format("%d/%d", currentIndex + 1, questions.size()));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Not cancelable, so the user waits until dispatchMessage dismisses it when the task
        // answers.
        loadingDialog = ProgressDialog.show(this, null, "数据加载中...", false, false);
        LoadPagedQuestionsTask loadPagedQuestionsTask = new LoadPagedQuestionsTask(this);
        loadPagedQuestionsTask.requestCode = AppConfig.TASK_PAGED_QUESTIONS;
        LoadPagedQuestionsTask.PagedQuestionsParams pagedQuestionsParams = new LoadPagedQuestionsTask.PagedQuestionsParams();
        pagedQuestionsParams.type = type;
        pagedQuestionsParams.mode = mode;
        pagedQuestionsParams.pageNo = page;
        loadPagedQuestionsTask.payload = pagedQuestionsParams;

        loadPagedQuestionsTask.execute();

    }

    @Override
    protected void handleResponse(final NetworkTask task) {

        // The request code goes in what, so dispatchMessage can pick the branch for this task; the
        // task itself rides along in obj.
        Message m = new Message();
        m.what = task.requestCode;
        m.obj = task;
        handler.sendMessage(m);

    }

    @Override
    void dispatchMessage(BaseActivity context, Message msg) {

        super.dispatchMessage(context, msg);

        if (msg.what == AppConfig.TASK_PAGED_QUESTIONS) {
            // Nulling the field after dismissing keeps a later response from touching a dialog
            // that has already been closed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            NetworkTask task = (NetworkTask) msg.obj;
            // Only when success is set is the result read as the page of questions. Otherwise the
            // first-page failure path runs.
            if (task.success) {
                questions.addAll(((Questions) task.result).questions);
                int size = questions.size();
                // Builds a fragment for every entry in questions, each carrying its question as a
                // serializable argument; with 10 questions, 10 fragments are added.
                for (int i = 0; i < size; i++) {
                    QuestionFragment questionFragment = new QuestionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("question", questions.get(i));
                    questionFragment.setArguments(bundle);
                    fragments.add(questionFragment);
                }

                currentIndex = 0;
                // Resets to the first question, so with 10 loaded the counter reads "1/10".
                questionCounter.setText(String.format("%d/%d", currentIndex + 1, size));
                viewPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
                // On Honeycomb or later, up to three pages on each side of the current one stay
                // alive; on older devices only one.
                if (DeviceUtil.isHoneycombOrLater()) {
                    viewPager.setOffscreenPageLimit(3);
                } else {
                    viewPager.setOffscreenPageLimit(1);
                }
            } else {
                // Only a failed first page closes the screen with an error toast; for any other
                // page the questions already shown stay in place.
                if (page == 1) {
                    finish();
                    Toast.makeText(this, "题集获取失败,请重试", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    public void onBtnClick(View view) {

        int id = view.getId();
        if (id == R.id.pre_question) {
            // Guards the lower bound: at index 0 a toast appears instead, and the counter is
            // rewritten unchanged as "1/N".
            if (currentIndex > 0) {
                viewPager.setCurrentItem(--currentIndex, true);
            } else {
                Toast.makeText(this, "已经是第一题", Toast.LENGTH_SHORT).show();
            }
            questionCounter.setText(String.format("%d/%d", currentIndex + 1, questions.size()));
        } else if (id == R.id.next_question) {
            // With 10 questions the last index is 9; if the list is empty the bound is -1, so next
            // never moves.
            if (currentIndex < questions.size() - 1) {
                viewPager.setCurrentItem(++currentIndex, true);
            } else {
                Toast.makeText(this, "已经是最后一题", Toast.LENGTH_SHORT).show();
            }
            questionCounter.setText(String.format("%d/%d", currentIndex + 1, questions.size()));
        }
    }

    /**
     * Serves the prebuilt fragments by position instead of creating them, so its count is always
     * the size of fragments.
     */
    public class QuestionPagerAdapter extends FragmentAdapterBase {

        public QuestionPagerAdapter(FragmentManager fm) {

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
}
