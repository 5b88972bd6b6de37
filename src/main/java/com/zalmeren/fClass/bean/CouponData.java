package com.zalmeren.fClass.bean;

/**
 * One user who claimed a coupon template: name, phone, when it was claimed and when used (0 = not yet).
 */
public class CouponData {
    private String username;
    private String telephone;
    private long getTime;
    private long usedTime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }
}
