/*
 * Registration record for a student's class: class name, organisation, learning status,
 * registration time and student code, all strings behind getters and setters, with one extra
 * getter that turns the status code into a label.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class RegDto implements Serializable {
    private String busName;//班名
    private String busOrg;//机构
    private String learnstatus;//学习状态。1：未开始2：已完成3：退学4：学习中
    private String registTime;//	报名时间
    private String stucode;//学生code

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBusOrg() {
        return busOrg;
    }

    public void setBusOrg(String busOrg) {
        this.busOrg = busOrg;
    }

    public String getLearnstatus() {
        return learnstatus;
    }

    /**
     * Maps the status code to its Chinese label: "1" not started, "2" finished, "3" withdrawn, "4"
     * studying. Calling equals on the literal keeps a null status from throwing; any other value
     * is returned unchanged, so "5" gives "5" and null gives null. These codes differ from
     * CoursewareDto's state codes, where "2" means studying.
     */
    public String getLearnstatusName(){
        if ("1".equals(learnstatus))return "未开始";
        if ("2".equals(learnstatus))return "已完成";
        if ("3".equals(learnstatus))return "退学";
        if ("4".equals(learnstatus))return "学习中";
        return learnstatus;
    }
    public void setLearnstatus(String learnstatus) {
        this.learnstatus = learnstatus;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getStucode() {
        return stucode;
    }

    public void setStucode(String stucode) {
        this.stucode = stucode;
    }
}
