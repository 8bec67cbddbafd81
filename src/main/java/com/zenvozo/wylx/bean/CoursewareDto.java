/*
 * Serializable description of one courseware unit: its study and test availability flags, progress
 * state, required and earned periods, fee status, media lists and resource type. Most values
 * arrive as strings, so periods and flag codes need parsing or string comparison before use.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CoursewareDto implements Serializable {
	private static  final long serialVersionUID = 1;

	public String id;
	public String name;
	//canTest，canStudy为0则灰色，为1可学1可测
	public String canTest;
	public String canStudy;
	//1-未开始  2-学习中  3-已完成  4-已超时
	public String state;
	public String testResult;
	//本课时的规定学时
	public String period;
	//后台计算的已经学习的课时
	public String gainPeriod;
	public String picUrl;
	public String mainVideo;
	/**
	 * 计费状态，收费还是不收费，空不做处理
	 * 01:收费
	 * 02:不收费
	 */
	public String feeStats;
	/**
	 * Both media lists start as null, unlike the list in IdNameDto, so check them before
	 * iterating.
	 */
	public ArrayList<HandoutDto> handouts;
	public ArrayList<VideoDto> videos;

	//已经学习的时长
	public String learnedTime;
	//课程包含的总时长
	public String totalTime;
	//课程名称
	public String videoName;
	//当前正在播放的视频
	public String currentVideo;
	public int remainHours;//剩余需要学习的时长
	public String videoTime;//当前视频的时长

	//课程类型：1：视频，2：在线练习，3：网页
	public int resType;
	public String netUrl;



/**
 * Named int codes to compare against resType instead of bare numbers.
 */
public static class CourseType{
	public static final int VIDEO = 1;
	public static final int ONLINE_PRACTICE = 2;
	public static final int WEB_PAGE = 3;
}



}
