/*
 * Serializable snapshot of the user's current study state: the last course studied, the current
 * stage and its progress, whether a stage test is needed, and a full courseware record.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

/**
 * 类的功能描述：当前用户的学习状态信息
 */
public class CurStudyStateDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public String lastStudyCourse;//上一次学习课程的名称
    public String lastStudyCId;//上一次学习课程的id
    public String name;//学生阶段的名字
    public String studyTime;//学习时长
    public String gainPeriod;//获得的学时
    public String stage;//当前的阶段
    public String stageId;//当前的阶段的id
    public int finishGainPeriod;//当前阶段完成的课时
    public String needGradeTest;//是否需要阶段测验
    public CoursewareDto course;
}
