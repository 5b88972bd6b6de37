/*
 * Carries what the app gets back after placing an order: the order id and the amount to pay, plus
 * the strings a pay service needs to start payment. All are plain fields, and any string never set
 * stays null.
 */
package com.zalmeren.fClass.bean;

/**
 * A placed order (CREATE_ORDER) and what the chosen pay service needs to pay it.
 */
public class PayOrder {
    private String orderId;
    /**
     * A double that reads 0 when unset.
     */
    private double payments;
    private String orderInfo;  // Alipay
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * Kept as a String, so it is passed on as received text with no numeric conversion.
     */
    private String timeStamp;
    private String sign;  // WeChat pay

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getPayments() {
        return payments;
    }

    public void setPayments(double payments) {
        this.payments = payments;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
