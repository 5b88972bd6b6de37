package com.zalmeren.fClass.bean;

/**
 * The answer to a redeem code (ACTIVATE_CODE): returnType 1 = activated, with the item it gave.
 */
public class ActivationResult {
    private int returnType;
    private int itemType;
    private long couponId;  // the activated code
    private String name;

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
