/*
 * Serializable training record that also acts as a container: besides its own exam fields it holds
 * three lists of nested records of the same type, each starting empty.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainRecordDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public String studentcode; //学生code
    public String traintype;   //培训阶段
    public String period;      //考试时长（分钟为单位）
    public String totaltime;   //总时长
    public String examname; //考试名称
    public String operatetime; //操作时间
    public String examcode;
    public ArrayList<TrainRecordDto> km01Records = new ArrayList<TrainRecordDto>();
    public ArrayList<TrainRecordDto> km02Records = new ArrayList<TrainRecordDto>();
    public ArrayList<TrainRecordDto> km03Records = new ArrayList<TrainRecordDto>();
}
