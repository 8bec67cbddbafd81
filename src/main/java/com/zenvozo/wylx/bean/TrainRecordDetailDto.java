/*
 * Serializable exam attendance entry: exam name, duration, entry time and exit time, all strings.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class TrainRecordDetailDto implements Serializable {
    private static final long serialVersionUID = 1L;
    public String examname; //考试名称
    public String totaltime;//时长
    public String starttime;//入场
    public String endtime;//退场
}
