/*
 * Stage-end test result behind plain getters and setters: the passed count and the required pass
 * count as ints, and a pass status string; it is not Serializable.
 */
package com.zenvozo.wylx.bean;

/**
 * 类的功能描述：阶段结测返回数据
 */
public class EndTestDto {
		private int passNum;
		private int stipulatePassNum;
		private String passStatus;

		public int getPassNum() {
				return passNum;
		}

		public void setPassNum(int passNum) {
				this.passNum = passNum;
		}

		public int getStipulatePassNum() {
				return stipulatePassNum;
		}

		public void setStipulatePassNum(int stipulatePassNum) {
				this.stipulatePassNum = stipulatePassNum;
		}

		public String getPassStatus() {
				return passStatus;
		}

		public void setPassStatus(String passStatus) {
				this.passStatus = passStatus;
		}
}
