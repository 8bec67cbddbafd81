/*
 * Serializable student identity and session record: names, ids, contact details, login token,
 * business type and organisation, registration date, status code and a face photo. Several fields
 * start with placeholder values, so an empty instance still carries readable type name,
 * organisation name, registration date, sex, mail and address.
 */
package com.zenvozo.wylx.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Description: 学生身份Class-同时也是Dto
 */
public class StudentInfo implements Serializable {
	private static  final long serialVersionUID = 1;
	/**
	 * Starts as an empty string, so it can be read without a null check, unlike id and the other
	 * unset fields.
	 */
	public String name = "";
	public String id;
	public String studentCode;
	public String idNumber;

	public String lastLoginTime;

	public String phone;
	public String registerId;
	public String ruleId;
	public String faceUrl;
	/**
	 * Bitmap is not Serializable, so the photo is left out when an instance is serialized.
	 */
	public transient Bitmap facePhoto;

	public String token;
	public String activate;
	public String businessTypeId;
	public String businessOrgId;
	public String businessTypeName = "A1";
	public String businessOrgName = "示例驾校";

	public String regDateStr = "1970-01-01";

	//状态0:待认证，1：未登入，2：已经登入，3：退学，4，毕业
	public String status;

	public String sex="男";
	public String mail="user@mail.example";
	public String address="示例路1号";

	/**
	 * facePhoto appears as the Bitmap's object string, and as null after deserialization because
	 * the field is transient.
	 */
	@Override
	public String toString() {
		return "StudentInfo{" +
				"name='" + name + '\'' +
				", id='" + id + '\'' +
				", idNumber='" + idNumber + '\'' +
				", lastLoginTime='" + lastLoginTime + '\'' +
				", phone='" + phone + '\'' +
				", registerId='" + registerId + '\'' +
				", ruleId='" + ruleId + '\'' +
				", faceUrl='" + faceUrl + '\'' +
				", facePhoto=" + facePhoto +
				", token='" + token + '\'' +
				", activate='" + activate + '\'' +
				", businessTypeId='" + businessTypeId + '\'' +
				", businessOrgId='" + businessOrgId + '\'' +
				", businessTypeName='" + businessTypeName + '\'' +
				", businessOrgName='" + businessOrgName + '\'' +
				", regDateStr='" + regDateStr + '\'' +
				", status='" + status + '\'' +
				", sex='" + sex + '\'' +
				", mail='" + mail + '\'' +
				", address='" + address + '\'' +
				'}';
	}
}
