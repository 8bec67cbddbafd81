package com.zenvozo.wylx.bean;

import java.io.Serializable;

/**
 * The whole course's state: total period and whether the graduation test can be taken.
 */
public class TotalLessonDto implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable across builds that only add compatible
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	private boolean canTest;
	private String state;
	private String testResult;
	private int totalPeriod;

	public void setCanTest(boolean canTest) {
		this.canTest = canTest;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}

	public void setTotalPeriod(int totalPeriod) {
		this.totalPeriod = totalPeriod;
	}
}
