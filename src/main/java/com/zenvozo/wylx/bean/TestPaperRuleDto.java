/*
 * Serializable scoring rule for a test paper: total time, count and score per question type, and
 * pass score; totalTime defaults to 10.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class TestPaperRuleDto  implements Serializable{
	private static  final long serialVersionUID = 1;

	public int totalTime = 10;
	public int singleAmount;
	public int singleScore;
	public int multiAmount;
	public int multiScore;
	public int judgeAmount;
	public int judgeScore;
	public int passScore;
}
