/*
 * Plain holder for one exam result: score, total score, pass line, item count, submit time, a
 * grade flag, an isMax flag and a user id, each read and written through a getter and setter. The
 * class keeps no rules of its own: it never compares score with passline or totalScore, and
 * passFlag is stored as given.
 */
package com.zalmeren.fClass.bean;

public class ExamRecord{

    /**
     * gradeFlag : 1
     * isMax : true
     * itemCount : 1
     * passFlag : true
     * passline : 0.6
     * score : 20
     * submitTime : 1494578888000
     * totalScore : 100
     */

    private int gradeFlag;
    /**
     * Its getter is named isIsMax, not isMax, so any code that maps properties by getter name sees
     * it under that name.
     */
    private boolean isMax;
    private int itemCount;
    private boolean passFlag;
    /**
     * A double, while score and totalScore are ints. Nothing here converts between them.
     */
    private double passline;
    private int score;
    private long submitTime;
    private int totalScore;
    private int userId;

    public int getGradeFlag() {
        return gradeFlag;
    }

    public void setGradeFlag(int gradeFlag) {
        this.gradeFlag = gradeFlag;
    }

    public boolean isIsMax() {
        return isMax;
    }

    public void setIsMax(boolean isMax) {
        this.isMax = isMax;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isPassFlag() {
        return passFlag;
    }

    public void setPassFlag(boolean passFlag) {
        this.passFlag = passFlag;
    }

    public double getPassline() {
        return passline;
    }

    public void setPassline(double passline) {
        this.passline = passline;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
