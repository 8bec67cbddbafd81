/*
 * Displays an exam result read from arguments: pass mark, answered count, correct count,
 * elapsed-time string and score. Pass or fail is decided by score >= passScore, and that decision
 * picks both the result icon and the description text. The continue and exit buttons both forward
 * to the one listener set through setOnButtonClickListener, which must tell them apart from the
 * View it receives. Neither button dismisses the dialog. Constructing with showContinue false
 * hides the continue button.
 */
package com.zenvozo.wylx.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.wylx.R;

public class ExamScoreDialog extends DialogFragment { 

	private View.OnClickListener clickListener;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}
	 /**
	  * Defaults to true, so the no-argument constructor shows the continue button.
	  */
	 private boolean showContinue = true;//是否显示继续考试按钮
	 public ExamScoreDialog() {
	}
	 public ExamScoreDialog(boolean showContinue) {
		 this.showContinue = showContinue;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));  
		
		View view = inflater.inflate(R.layout.dialog_exam_score, null, true);
		showScore(view);
		return view;
	}

	private void showScore(View view) {
		// Arguments are required here. Any missing int key reads as 0 through Bundle.getInt.
		Bundle bundle = getArguments();
		int passScore = bundle.getInt("passScore");
		int answeredSum = bundle.getInt("answeredSum");
		int rightSum = bundle.getInt("rightSum");
		String timeSum = bundle.getString("time");
		int score = bundle.getInt("score");
		ImageView imageresult = (ImageView) view.findViewById(R.id.ic_exam_state);
		TextView tv_sum = (TextView) view.findViewById(R.id.exam_sum);
		TextView tv_wrong = (TextView) view.findViewById(R.id.exam_wrong_sum);
		TextView tv_time = (TextView) view.findViewById(R.id.exam_time_sum);
		TextView tv_score = (TextView) view.findViewById(R.id.exam_score);
		TextView tv_desc = (TextView) view.findViewById(R.id.exam_score_desc);
		// With passScore 60, a score of 60 gives the success icon and the congratulation text,
		// while 59 gives the fail icon and the keep-studying text.
		imageresult.setImageResource(score >= passScore ? R.drawable.ic_exam_success: R.drawable.ic_exam_fail);
		tv_sum.setText(String.format("共做题:%d题", answeredSum));
		// The wrong count is derived rather than passed in: 50 answered with 42 right shows 8.
		tv_wrong.setText(String.format("共错题:%d题", answeredSum - rightSum));
		tv_time.setText(String.format("共用时:%s", timeSum));
		tv_score.setText(String.format("%d分", score));
		tv_desc.setText(score >= passScore ? "恭喜您考试及格" : "请继续努力学习理论知识");
		// Only visibility changes; the click handler below is still attached, but a GONE view
		// receives no taps.
		if(!showContinue)
			view.findViewById(R.id.btn_continue).setVisibility(View.GONE);
		view.findViewById(R.id.btn_continue).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onClick(v);
						}
					}
				});
		view.findViewById(R.id.btn_exit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onClick(v);
						}
					}
				});
	}

	public void setOnButtonClickListener(OnClickListener listener) {
		clickListener = listener;
	}
}
