/*
 * Serializable record of one training session: class, stage, status, sign-in and sign-out times,
 * result and class hours, all strings.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class TrainDetailDto implements Serializable {
     public String belongClass;
     public String status;
     public String signInTime;
     public String signOutTime;
     public String result;
    public String classHour;
    public String belongStage;

    private static final long serialVersionUID = 1L;
}
