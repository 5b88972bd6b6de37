/*
 * Pairs one circle with the price it asks for a lecture; each record names one circle and carries
 * its own price.
 */
package com.zalmeren.fClass.bean;

/**
 * A circle that sells a lecture, and its price there (GET_LECTURE_ORIGIN).
 */
public class LectureOrigin {
    private int circleId;
    private int goodsNum;
    private String circleName;
    private double price;
    private boolean ispublic;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The is prefix is added in front of the whole field name, giving isIspublic; an unset value
     * is false.
     */
    public boolean isIspublic() {
        return ispublic;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }
}
