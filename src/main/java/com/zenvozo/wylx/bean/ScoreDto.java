package com.zenvozo.wylx.bean;

/**
 * Test score kept as strings: pass status, correct count and question total.
 */
public class ScoreDto {
		//设置是否通过
		public String passStatus;
		//对几道题
		public String passNum;
		//总共几道题目
		public String stipulatePassNum;
}
