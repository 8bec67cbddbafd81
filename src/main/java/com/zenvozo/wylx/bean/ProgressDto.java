/*
 * Stage progress record passed between Android components as a Parcelable: earned, invalid,
 * remaining and other hours plus the stage name, code and status. writeToParcel writes the seven
 * fields in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.zenvozo.wylx.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressDto implements Parcelable {
		private int gainHours;//获取的学时
		private int invalidHours;//无效的学时
		private String name;//阶段名称
		private int remainHours;//阶段剩余的学时
		private int otherHours;//其他的时长，包括无效学时和弹题正确率无效的时间
		private String stagecode;//阶段code
		private String status;//阶段状态：1(未开始课程)2(学习中)3(已完成)

		/**
		 * Lets callers build an empty instance and fill it through the setters.
		 */
		public ProgressDto() {
		}

		public int getGainHours() {
				return gainHours;
		}

		public void setGainHours(int gainHours) {
				this.gainHours = gainHours;
		}

		public int getInvalidHours() {
				return invalidHours;
		}

		public void setInvalidHours(int invalidHours) {
				this.invalidHours = invalidHours;
		}

		public String getName() {
				return name;
		}

		public void setName(String name) {
				this.name = name;
		}

		public int getRemainHours() {
				return remainHours;
		}

		public void setRemainHours(int remainHours) {
				this.remainHours = remainHours;
		}

		public int getOtherHours() {
				return otherHours;
		}

		public void setOtherHours(int otherHours) {
				this.otherHours = otherHours;
		}

		public String getStagecode() {
				return stagecode;
		}

		public void setStagecode(String stagecode) {
				this.stagecode = stagecode;
		}

		public String getStatus() {
				return status;
		}

		public void setStatus(String status) {
				this.status = status;
		}

		@Override
		public int describeContents() {
				// Returns 0 because no field holds a file descriptor.
				return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
				// This write order is the wire format: the Parcel constructor must read the same
				// types in the same order, or ints and strings are read from the wrong positions.
				dest.writeInt(this.gainHours);
				dest.writeInt(this.invalidHours);
				dest.writeString(this.name);
				dest.writeInt(this.remainHours);
				dest.writeInt(this.otherHours);
				dest.writeString(this.stagecode);
				dest.writeString(this.status);
		}

		/**
		 * Reads fields exactly as writeToParcel wrote them; a new field must go at the same
		 * position in both methods.
		 */
		protected ProgressDto(Parcel in) {
				this.gainHours = in.readInt();
				this.invalidHours = in.readInt();
				this.name = in.readString();
				this.remainHours = in.readInt();
				this.otherHours = in.readInt();
				this.stagecode = in.readString();
				this.status = in.readString();
		}

		/**
		 * Android looks up this static CREATOR field to rebuild single instances and arrays from a
		 * Parcel.
		 */
		public static final Creator<ProgressDto> CREATOR = new Creator<ProgressDto>() {
				@Override
				public ProgressDto createFromParcel(Parcel source) {
						return new ProgressDto(source);
				}

				@Override
				public ProgressDto[] newArray(int size) {
						return new ProgressDto[size];
				}
		};
}
