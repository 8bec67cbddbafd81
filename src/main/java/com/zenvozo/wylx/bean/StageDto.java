/*
 * Serializable learning stage: its state code, required, remaining and finished periods,
 * availability and test flags, ordering ids and the courses it contains.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StageDto implements Serializable{
	private static  final long serialVersionUID = 1;

	public String id;
	public String name;
	//1-未开始，2-学习中，3-已完成，4-已超时
	public String state;
	//testResult 测试成绩
	public String testResult;
	//阶段必须要学习的学时
	public int  period;
	//阶段是否可用
	public String available;


	public String canTest;
	public String msg;
	/**
	 * These period counts are ints, while state and the other flags are strings.
	 */
	public int remainPeriod;
	public int finishedPeriod;
	public String needStageTest;
	//阶段的学习次序，和阶段id不一定对应
	public String learningOrder;
	public String stageTestTempId;
	public String businessStageId;

	/**
	 * Starts empty, so a stage with no courses still has a usable list.
	 */
	public ArrayList<CoursewareDto> courses=new ArrayList<>();

	/**
	 * Lists every field; courses prints through ArrayList's toString, which uses each
	 * CoursewareDto's default Object toString, giving class name and hash rather than field
	 * values.
	 */
	@Override
	public String toString() {
		return "StageDto{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", state='" + state + '\'' +
				", testResult='" + testResult + '\'' +
				", period='" + period +
				", available='" + available + '\'' +
				", canTest='" + canTest + '\'' +
				", msg='" + msg + '\'' +
				", remainPeriod=" + remainPeriod +
				", finishedPeriod=" + finishedPeriod +
				", needStageTest='" + needStageTest + '\'' +
				", learningOrder='" + learningOrder + '\'' +
				", stageTestTempId='" + stageTestTempId + '\'' +
				", businessStageId='" + businessStageId + '\'' +
				", courses=" + courses +
				'}';
	}
}
