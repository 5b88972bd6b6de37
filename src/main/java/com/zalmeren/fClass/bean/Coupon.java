/*
 * Carries one coupon as one shape for both a template and a claimed copy, told apart by which of
 * the template and claim fields are filled. The scope fields work in layers: couponType picks the
 * layer, and only then does limitType or limitGoods matter. Validity comes either as a fixed
 * window or as a length counted from the claim. Being Serializable, a coupon can be passed between
 * screens whole.
 */
package com.zalmeren.fClass.bean;

import java.io.Serializable;

/**
 * A coupon template (templetId) or a claimed coupon of it (couponId, getTime): for what (couponType 1 the whole
 * circle, 2 one kind limitType 1 lecture / 2 topic / 3 membership, 3 one goods limitGoods), how many (maxNum issued,
 * nowNum claimed, repeatAble per user), for whom (targetUser 1 members, 2 others, 3 all), the amounts (minRequire,
 * discount) and validity (validTime..invalidTime, or validLen days from the claim); state 1 = claiming opens at
 * receiveTime. get: the user has claimed it; choose: picked on the choose screen.
 */
public class Coupon implements Serializable {
    /**
     * A fixed version id, so serialized coupons stay readable by a build whose class keeps
     * compatible fields, rather than depending on a computed hash.
     */
    private static final long serialVersionUID = 1L;

    /**
     * templetId names the template, while couponId, a string, names one claimed copy of it.
     */
    private int templetId;
    /**
     * maxNum and nowNum together give what is left to claim: maxNum 100 with nowNum 40 leaves 60.
     */
    private int maxNum;
    private int validLen;
    private int nowNum;
    /**
     * couponType chooses which scope field applies: with 2 limitType is read, with 3 limitGoods,
     * and with 1 neither.
     */
    private int couponType;
    private int limitType;
    private int itemId;
    /**
     * minRequire is an int and discount a double, so the threshold is whole while the amount off
     * may carry a fraction.
     */
    private int minRequire;
    private int circleId;
    private int limitGoods;
    private int repeatAble;
    private int targetUser;
    private int state;
    private long validTime;
    private long invalidTime;
    private long getTime;
    private long receiveTime;
    private String circleName;
    private String circleIcon;
    private String couponId;
    private String templetName;
    private String sponsor;
    private String sponsorIcon;
    private String goodsName;
    private String icon;
    private double discount;
    private boolean get;
    private boolean choose;
    private boolean ispublic;

    public int getTempletId() {
        return templetId;
    }

    public void setTempletId(int templetId) {
        this.templetId = templetId;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getValidLen() {
        return validLen;
    }

    public void setValidLen(int validLen) {
        this.validLen = validLen;
    }

    public int getNowNum() {
        return nowNum;
    }

    public void setNowNum(int nowNum) {
        this.nowNum = nowNum;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getMinRequire() {
        return minRequire;
    }

    public void setMinRequire(int minRequire) {
        this.minRequire = minRequire;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getLimitGoods() {
        return limitGoods;
    }

    public void setLimitGoods(int limitGoods) {
        this.limitGoods = limitGoods;
    }

    public int getRepeatAble() {
        return repeatAble;
    }

    public void setRepeatAble(int repeatAble) {
        this.repeatAble = repeatAble;
    }

    public int getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(int targetUser) {
        this.targetUser = targetUser;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleIcon() {
        return circleIcon;
    }

    public void setCircleIcon(String circleIcon) {
        this.circleIcon = circleIcon;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTempletName() {
        return templetName;
    }

    public void setTempletName(String templetName) {
        this.templetName = templetName;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getSponsorIcon() {
        return sponsorIcon;
    }

    public void setSponsorIcon(String sponsorIcon) {
        this.sponsorIcon = sponsorIcon;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public boolean isGet() {
        return get;
    }

    public void setGet(boolean get) {
        this.get = get;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    /**
     * The getter keeps the field's own spelling, ispublic(), while the setter is setIspublic; both
     * names must be used as they stand.
     */
    public boolean ispublic() {
        return ispublic;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }
}
