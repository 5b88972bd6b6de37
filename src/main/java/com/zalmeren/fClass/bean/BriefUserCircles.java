/*
 * Holds one summary of the user's circles as MyCourseAdapter shows it: the name and lecture count
 * appear on screen, and circleId is carried alongside.
 */
package com.zalmeren.fClass.bean;

/**
 * One of the user's circles in the "my courses" list (LIST_BRIEF_USER_CIRCLES).
 */
public class BriefUserCircles {
    private int circleId;
    private String circleName;
    private int lectureNum;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getLectureNum() {
        return lectureNum;
    }

    public void setLectureNum(int lectureNum) {
        this.lectureNum = lectureNum;
    }
}
