package com.zenvozo.wylx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable study rule set: verification settings, study time limits, display styles, the stage
 * list, current course, lesson totals, current study state and study mode. Most settings are
 * strings and need parsing; singleinterval, learnStatgeId and studytype are ints.
 */
public class RuleDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public String autoVerify;
	public String autoVerifyStyle;
	public String autoVerifyInterval;//间隔
	public String verifyValidTime;
	public String verifyTimes;
	public String verifyNotPassStyle;
	public String validationFailed;
	public String timeoutStyle;
	public String counting;
	public String studyendlimit;
	public String studystartlimit;
	public int singleinterval;
	public String graduateTestInterval;
	public String ratio;  //理论学习时长占比(含复训)
	public int learnStatgeId;
	public String courseStyle;//课程学习展现方式
	public String stageStyle;//展现方式:0:展现全部；1:展现已学习到的
	public String mouseKeyboard;//鼠标键盘
	public String mouseKeyboardTime;//播放多长时间没有使用鼠标键盘弹出
	public String homeworkStatus;
	/**
	 * Keeps "0", sliding, unless a value is assigned.
	 */
	public String singlecheck = "0";//操作验证方式  0滑动    1点击
	public String minThreshold;//阈值最小值
	public String everydayMaxHours;//每天最多的时长
	public String totalHoursStyle;//总时长折算比展现方式  1展示总时长  2展示理论时长  3展示实操时长  4全部

	/**
	 * Starts empty rather than null, so it can be iterated without a null check.
	 */
	public  ArrayList<IdNameDto> stages = new ArrayList<>();
	public CoursewareDto course;
	public TotalLessonDto lesson;
	public CurStudyStateDto curStudyStateDto;
	public int studytype;//学习模式： type 1 按顺序学习，type 2 推荐学习，type 3自由学习
}
