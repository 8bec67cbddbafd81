/*
 * Renders the options of one QuestioneDto as tappable rows and grades each tap against the
 * question's comma-separated answers string. setPracticeType must be set before the first tap.
 * setQuestion must run before any tap or showAnswers, because it builds the rows and the
 * choice-to-option map that the click handler and showAnswers look up. Grading state is written
 * straight into the shared OptionDto and QuestioneDto objects (iSelected, isRight, answered,
 * answerRight, wrongTag), so a question bound again shows its earlier marks. A wrong pick also
 * reveals the right options, stores the question through WrongQuestionDbHelper and notifies
 * OnAnswerWrongListener.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.OptionDto;
import com.zenvozo.wylx.bean.QuestioneDto;

import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.WrongQuestionDbHelper;

public class OptionList extends LinearLayout {

    QuestioneDto question;

    public interface OnAnswerWrongListener {

        /**
         *
         * @param position Question's position
         */
        public void onAnswerWrong(int position);
    }

    OnAnswerWrongListener answerWrongListener;
    /**
     * The answer of a single question
     */
    private StringBuffer answerBuffer;
    /**
     * 单选:1 多选:多个答案
     */
    private int answerCount = 1;
    /**
     * 选中一个多选(多个答案)的按钮后，减一，用于判断是否已经选中全部的答案
     */
    private int remainingAnswers = 1;
    /**
     * 用于记录选择的答案是否已经给定是否正确
     */
    HashMap<String, OptionDto> optionMap = new HashMap<>();
    /**
     * 记录最新点中的选项
     */
    private String selectedTag;
    /**
     * 记录题目类型
     */
    private int practiceType;

    public OptionList(Context context) {
        super(context);
    }

    public OptionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the container that fillOptions adds rows to and that the click handler searches
        // by tag.
        initView();
    }

    LinearLayout container;

    private void initView() {
        container = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.component_option_list, null);
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    OnClickListener optionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // fillOptions tags each row with its choice string, which is also its key in
            // optionMap.
            String choice = (String) v.getTag();
            OptionDto option = optionMap.get(choice);
            //判断题目类型
            if (practiceType == 3 || practiceType == 8) {//可自由选中与取消
                // Types 3 and 8 are not graded: a tap toggles the option and isRight simply
                // follows the selection, so any option can be marked and unmarked.
                if (option.iSelected) {
                    ((ImageView) v.findViewById(R.id.ic_state)).setImageResource(R.drawable.ic_option_n);
                    option.iSelected = false;
                    option.isRight = false;
                } else {
                    ((ImageView) v.findViewById(R.id.ic_state)).setImageResource(R.drawable.ic_right);
                    option.iSelected = true;
                    option.isRight = true;
                }
                selectedTag = choice;
                question.answered = true;
            }
            else {
                // Tapping the most recently recorded option, or any option already marked, again
                // is ignored, so a right option is counted once.
                if(choice.equals(selectedTag) || option.iSelected)//再次点击已记录的选项，不作响应
                    return;

                // The whole answers string equals the choice only for a single answer, e.g.
                // answers "B" and a tap on "B".
                if(answerBuffer.toString().equals(choice)){//单选正确
                    if(question.answered)//已回答过，点击不再作响应
                        return;
                    ((ImageView) v.findViewById(R.id.ic_state)).setImageResource(R.drawable.ic_right);
                    question.answerRight = true;
                    question.answered = true;
                    option.iSelected = true;
                    option.isRight = true;
                }
                else if(remainingAnswers > 0 && answerBuffer.toString().contains(choice)){//多选可能的组合中包含该答案
                    ((ImageView) v.findViewById(R.id.ic_state)).setImageResource(R.drawable.ic_right);
                    option.iSelected = true;
                    option.isRight = true;
                    question.answered = true;
                    // E.g. with answers "A,C", tapping C drops remainingAnswers from 2 to 1, then
                    // tapping A drops it to 0 and marks the whole question right.
                    remainingAnswers--;
                    if(remainingAnswers == 0)
                        question.answerRight = true;
                }
                else{//其它的都是错误的选项
                    if(question.answered && answerCount == 1)//单选已回答过，点击不再作响应
                        return;
                    // This also holds after some right picks on a multi-answer question, since
                    // answered is then true and answerRight stays false until all are found.
                    if(question.answered && question.answerRight == false && answerCount > 1)//多选排除了一项错误答案后，不管点哪一项都不再作响应
                        return;
                    ((ImageView)v.findViewById(R.id.ic_state)).setImageResource(R.drawable.ic_wrong);
                    //找出正确答案并显示
                    if(answerCount > 1){//多选
                        // Each key must match a row tag and an optionMap entry, as fillOptions
                        // sets up.
                        for(String key:question.answers.split(",")){
                            View item = container.findViewWithTag(key);
                            OptionDto rightOption = optionMap.get(key);
                            rightOption.iSelected = true;
                            rightOption.isRight = true;
                            ImageView state = (ImageView) item.findViewById(R.id.ic_state);
                            state.setImageResource(R.drawable.ic_right);
                        }
                    }
                    else{//单选
                        // For a single answer, the whole answers string is the tag of the right
                        // row.
                        View item = container.findViewWithTag(question.answers);
                        ImageView state = (ImageView) item.findViewById(R.id.ic_state);
                        state.setImageResource(R.drawable.ic_right);
                        OptionDto rightOption = optionMap.get(question.answers);
                        rightOption.iSelected = true;
                        rightOption.isRight = true;
                    }
                    // The tapped option stays selected but wrong, which fillOptions later redraws
                    // with the wrong icon.
                    option.iSelected = true;
                    option.isRight = false;
                    // With a token, the question is stored by id alone; without one, it is stored
                    // under its localType; in both cases only when it is not already there.
                    if (!TextUtils.isEmpty(AppConfig.token)) {
                        if (!WrongQuestionDbHelper.getInstance(getContext().getApplicationContext()).isWrong(question.id))//判断是否已存在错题本中
                        {
                            WrongQuestionDbHelper.getInstance(getContext().getApplicationContext()).insertQuestion(question);//存入错题本
                        }
                    } else {
                        if (!WrongQuestionDbHelper.getInstance(getContext().getApplicationContext()).isWrongByType(question.localType, question.id))//按题目类型存入错题本
                        {
                            WrongQuestionDbHelper.getInstance(getContext().getApplicationContext()).insertWithType(question.localType, question);
                        }
                    }
                    question.answerRight = false;
                    // wrongTag and selectedTag both hold the wrong pick; selectedTag makes a later
                    // tap on it return early.
                    question.wrongTag = choice;
                    selectedTag = choice;
                    question.answered = true;
                    // The listener receives the question's position, not the option's.
                    if(answerWrongListener != null)
                        answerWrongListener.onAnswerWrong(question.position);
                }

            }
        }
    };

    /**
     * Builds one row per option in list order, with a divider between rows but not after the last.
     */
    private void fillOptions() {
        int count = question.options.size();
        for (int i = 0; i < count; i++) {
            OptionDto detail = question.options.get(i);
            // Options sharing a choice string overwrite each other, leaving one map entry per
            // choice.
            optionMap.put(detail.choice, detail);
            LinearLayout optionView = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.component_option_list_item, null);
            // The tag lets the click handler, showAnswers and the reveal code find this row by its
            // choice.
            optionView.setTag(detail.choice);
            ((TextView) optionView.findViewById(R.id.option_info)).setText(String.format("%s、%s", detail.choice, detail.content));
            optionView.setOnClickListener(optionClickListener);

            // Restores marks from earlier grading stored on the option, so a rebuilt list shows
            // the same right and wrong icons.
            if (detail.iSelected && detail.isRight) {
                ImageView state = (ImageView) optionView.findViewById(R.id.ic_state);
                state.setImageResource(R.drawable.ic_right);
            } else if (detail.iSelected && !detail.isRight) {
                ImageView state = (ImageView) optionView.findViewById(R.id.ic_state);
                state.setImageResource(R.drawable.ic_wrong);
            }

            container.addView(optionView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (i < count - 1)
                container.addView(LinearLayout.inflate(getContext(), R.layout.component_divider, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // E.g. answers "A,C" give answerCount and remainingAnswers of 2; "B" gives 1, which
        // selects the single-answer paths.
        answerBuffer = new StringBuffer(question.answers);
        remainingAnswers = question.answers.split(",").length;
        answerCount = remainingAnswers;
    }

    public void setQuestion(QuestioneDto question) {
        this.question = question;
        // A null question or one without options leaves the list empty, though the field is still
        // assigned.
        if (question == null || question.options.size() <= 0)
            return;
        fillOptions();
    }

    public void setPracticeType(int type){
        // Read on every tap; 3 and 8 select the ungraded toggle mode.
        practiceType = type;
    }

    public void showAnswers() {
        // Marks every right option and records the question as answered, right and shown, then
        // fires the same listener used for wrong picks; the rows must already exist from
        // setQuestion.
        if(answerCount == 1){
            OptionDto option = optionMap.get(question.answers);
            View optionView = container.findViewWithTag(question.answers);
            ImageView state = (ImageView) optionView.findViewById(R.id.ic_state);
            state.setImageResource(R.drawable.ic_right);
            option.iSelected = true;
            option.isRight = true;
        }
        else{
            String[] keys = question.answers.split(",");
            for(String key:keys){
                View optionView = container.findViewWithTag(key);
                OptionDto option = optionMap.get(key);
                option.iSelected = true;
                option.isRight = true;
                ImageView state = (ImageView) optionView.findViewById(R.id.ic_state);
                state.setImageResource(R.drawable.ic_right);
            }
        }
        question.answered = true;
        question.answerRight = true;
        question.showRight = true;
        if(answerWrongListener != null)
            answerWrongListener.onAnswerWrong(question.position);
    }

    public void setOnAnswerWrongListener(OnAnswerWrongListener listener) {
        answerWrongListener = listener;
    }
}
