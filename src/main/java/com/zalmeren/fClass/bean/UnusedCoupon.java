/*
 * Groups the coupons of one circle under that circle's id, name and icon. A list can then show a
 * circle header followed by its coupons. The same shape serves the coupon centre and the user's
 * unused coupons.
 */
package com.zalmeren.fClass.bean;

import java.util.List;

/**
 * A circle's coupons of a list: the coupon centre's, or the user's unused ones, grouped by circle.
 */
public class UnusedCoupon {
    private int circleId;
    private String circleName;
    private String circleIcon;
    /**
     * Has no initial value, so it stays null until setCouponList runs. Check it before iterating.
     */
    private List<Coupon> couponList;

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

    public String getCircleIcon() {
        return circleIcon;
    }

    public void setCircleIcon(String circleIcon) {
        this.circleIcon = circleIcon;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }
}
