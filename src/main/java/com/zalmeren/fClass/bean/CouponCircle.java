package com.zalmeren.fClass.bean;

/**
 * A circle the user manages, as the coupon circle search lists it.
 */
public class CouponCircle {
    private int circleId;
    private String name;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
