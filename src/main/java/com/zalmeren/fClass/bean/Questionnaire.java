/*
 * Plain holder for a questionnaire or exam listing entry. It has ids for the exam and paper,
 * names, an icon, a circle name, start and end times as longs, int flags for checking and
 * publishing, a submit count, a run state and an examIds string. Each field has a matching getter
 * and setter, and the class applies no validation or defaults. Unset ints read as 0 and unset
 * Strings as null.
 */
package com.zalmeren.fClass.bean;

public class Questionnaire {

    /**
     * checkFlag : 0
     * circleName :
     * endTime : 0
     * examId : 4570
     * examName : 实践出真知：你怎么会不信？
     * icon :
     * paperId : 0
     * paperName : 【做试卷】
     * publishFlag : 1
     * startTime : 1509612764000
     * submitNum : 0
     */

    private int checkFlag;
    private String circleName;
    private long endTime;
    private int examId;
    private String examName;
    private String icon;
    private int paperId;
    private String paperName;
    private int publishFlag;
    private long startTime;
    private int submitNum;
    /**
     * runState and examIds sit beside the other fields with the same plain accessors, and nothing
     * here ties them to examId or to the time fields.
     */
    private int runState;
    /**
     * A String, separate from the int examId. The class never parses it or checks it against
     * examId.
     */
    private String examIds;

    public int getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public int getRunState() {
        return runState;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public String getExamIds() {
        return examIds;
    }

    public void setExamIds(String examIds) {
        this.examIds = examIds;
    }
}
