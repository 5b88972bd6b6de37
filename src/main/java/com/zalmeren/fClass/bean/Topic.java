/*
 * Describes one topic of a circle as the topic replies give it: title, cover, an HTML
 * introduction, counts, flags and prices. The class holds no logic; screens read it through the
 * getters. themeType picks the detail screen, and searchFlag says how widely the topic can be
 * found. For example, a themeType of 1 or 2 leads to the default detail screen, the same as any
 * other nonzero value.
 */
package com.zalmeren.fClass.bean;

/**
 * A topic (theme) of a circle: a set of lectures with a cover and an HTML introduction
 * (LIST_CIRCLE_THEME, ONE_THEME).
 */
public class Topic {
    private int id;
    private String title;
    private String coverImg;
    /** HTML. */
    private String introduce;
    private String circleName;
    /**
     * Two separate counts. Nothing here says whether lectureNum includes the private ones, so do
     * not add them together without knowing that.
     */
    private int lectureNum;
    private int privateLectureNum;
    /**
     * A click count kept as an int and never changed here.
     */
    private int clickNum;
    /** 0 opens TopicDetailActivity, else DefaultTopicDetailActivity. */
    private int themeType;
    /** 0 private, 1 half public, 2 public. */
    private int searchFlag;
    /**
     * Kept as a long, like the goodsId of ThemeAndLecture. A zero means no goods is set.
     */
    private long goodsId;
    /**
     * Both prices are doubles, so sums can carry rounding error. Format them for display, and do
     * not compare them for exact equality.
     */
    private double price;
    private double promotionPrice;
    /** A statement under the title, and the goods' description in HTML (ONE_THEME). */
    private String comment;
    /**
     * Like introduce, goodsInfo is HTML; comment is plain text.
     */
    private String goodsInfo;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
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

    public int getPrivateLectureNum() {
        return privateLectureNum;
    }

    public void setPrivateLectureNum(int privateLectureNum) {
        this.privateLectureNum = privateLectureNum;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }
}
