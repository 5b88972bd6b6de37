/*
 * Carries one bought topic or lecture for the screen that opens it to learn. It is a plain holder
 * whose fields are read and written only through the getters and setters. The one exception is
 * getCoverurl, which has no field of its own and hands back url.
 */
package com.zalmeren.fClass.bean;

/**
 * The bought topic or lecture to learn (GO_TO_LEARN).
 */
public class ThemeAndLecture {
    private int themeType;
    private int circleId;
    private int exitFlag;
    private int searchenableFlag;
    private int state;
    /**
     * liveId is a String while circleId is an int, so compare each with a value of its own type.
     */
    private String liveId;
    private String name;
    private String description;
    private String url;
    /**
     * A long, so millisecond times far past the int range still fit. It is 0 until it is set.
     */
    private long startTime;  // ms
    /** The goods that sells the item (0 = free) and, for a lecture, its teacher. */
    private long goodsId;
    /**
     * A String, like the userId key of User. TeachLecture keeps its userId as an int, so values
     * moved between the two need converting.
     */
    private String userId;

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getSearchenableFlag() {
        return searchenableFlag;
    }

    public void setSearchenableFlag(int searchenableFlag) {
        this.searchenableFlag = searchenableFlag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The cover, as the forum's quote reads it. */
    public String getCoverurl() {
        // Returns url, the same value as getUrl. With no separate cover field, setUrl changes what
        // both getters return.
        return url;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
