/*
 * Builds the screen for one practice question from the fragment arguments "question", "position"
 * and "mode". The question text gets a label prefix chosen by its type, and the question is handed
 * to an OptionList. When that list reports a wrong answer, the hosting activity is asked to show
 * the analysis for that position; which method is called depends on which of two practice
 * activities hosts the fragment. An image is shown only when the question has an image path.
 */
package com.zenvozo.wylx.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvozo.wylx.R;
import com.zenvozo.wylx.activity.OnlinePracticeActivity;
import com.zenvozo.wylx.activity.OnlinePracticeCourseActivity;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.ui.component.OptionList;

public class QuestionFragment extends BaseFragment {
	private OptionList optionList;
	private TextView questionText;
	private QuestioneDto questionDto;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_question, null, true);
		setupView(rootView);
		return rootView;
	}
	
	private void setupView(View rootView){
		super.displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_loading_def)
		.showImageForEmptyUri(R.drawable.ic_loading_def)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();		
		Bundle bundle = this.getArguments();
		// Arguments must be set and must carry a QuestioneDto under "question"; there is no null
		// check before the fields are used.
		questionDto = (QuestioneDto)bundle.getSerializable("question");
		// The position from the arguments is written onto the question object before the object
		// goes to the option list.
		questionDto.position = this.getArguments().getInt("position");
		questionText = (TextView)rootView.findViewById(R.id.question);
		// The default equals the type 1 label, so any type other than 2 or 3 is shown as single
		// choice.
		String  questionType="(单选)";
		if (questionDto.type ==1)
			questionType = "(单选)";
         else if (questionDto.type ==2)
        	  questionType = "(多选)";
        else if (questionDto.type ==3)
        	  questionType = "(判断)";
		// For example, type 3 with question text "Q" displays "(判断)Q".
		questionText.setText(String.format("%s%s", questionType,questionDto.question));		
		optionList = (OptionList)rootView.findViewById(R.id.option_list);
		optionList.setQuestion(questionDto);
		optionList.setPracticeType(this.getArguments().getInt("mode"));
		optionList.setOnAnswerWrongListener(new OptionList.OnAnswerWrongListener() {	
			@Override
			public void onAnswerWrong(int position) {
				FragmentActivity act = getActivity();
				// Any other host activity ignores wrong answers.
				if(act instanceof OnlinePracticeActivity){
					((OnlinePracticeActivity) act).updateAnalyseViews(position);
				} else if(act instanceof OnlinePracticeCourseActivity){
					((OnlinePracticeCourseActivity) act).showAnalyse(position);
				}
			}
		});
		ImageView imgView = (ImageView)rootView.findViewById(R.id.img);
		// The image view is hidden when the path is null or empty, so no load is attempted.
		if (!TextUtils.isEmpty(questionDto.imgurl)){
			imgView.setVisibility(android.view.View.VISIBLE);
			String url = "http://www.images.example/";
			
			// The stored path is appended directly to a fixed base, so imgurl is expected to be a
			// relative path.
			ImageLoader.getInstance().displayImage(String.format("%s%s",url,questionDto.imgurl), imgView, super.displayOptions);
                    
		}
		else
			imgView.setVisibility(android.view.View.GONE);
		
	}
		
	/**
	 * Shows the answers in the option list.
	 */
	public void resetOptions() {
		// Works only after onCreateView has run, because optionList is assigned in setupView.
		optionList.showAnswers();
	}

}
