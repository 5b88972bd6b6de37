/*
 * Holds one order as the order check reports it: what was bought, by goods and item ids, its time
 * stamps, codes for state and payment, and a set of money amounts. Every field is a plain value
 * with a getter and setter and no checks, so whether the amounts or codes agree with each other
 * depends only on the values set.
 */
package com.zalmeren.fClass.bean;

/**
 * An order (CHECK_ORDER): the goods, its item, the amounts and the payment.
 */
public class OrderDetail {
    /**
     * A String, the same type as PayOrder.orderId, so an id from a placed order fits here
     * unchanged; compare with equals, not ==.
     */
    private String orderId;
    private String name;
    private String description;
    private String url;
    private String cycle;  // cycle: y/m/d and a count, memberships only
    /**
     * Wider than GoodsInfo.itemId, which is an int; widening is lossless, but casting back keeps
     * only the low 32 bits, so 3000000000 becomes -1294967296.
     */
    private long itemId;
    private long goodsId;
    private long templetId;
    private long paperId;
    /**
     * The time fields are long because a millisecond timestamp is far past Integer.MAX_VALUE,
     * 2147483647 ms being only about 24.8 days; endTime - startTime gives a span in ms, so 3600000
     * is one hour.
     */
    private long submitTime;
    private long payTime;
    private long startTime;
    private long endTime;
    private long liveStartTime;
    private long invalidTime;  // times in ms
    /**
     * Read with itemId; GoodsInfo documents its own itemType as 1 lecture, 2 topic, 3 circle.
     */
    private int itemType;
    private int state;
    /**
     * Like every int here these read 0 when unset, a value that matches none of the coded payState
     * or payType values listed below.
     */
    private int payState;
    private int payType;
    private int themeType;
    private int exitFlag;
    private int searchenableFlag;
    private int goodFlag;
    private int submitNum;
    private int limitType;
    private int maxNum;
    private int duration;
    /**
     * An int, matching circleId in LearningCircle and LectureOrigin, while the other ids here are
     * long.
     */
    private int circleId;
    private int limitGoods;  // payState 1 paid, payType 1 WeChat 2 Alipay 3 voucher
    /**
     * A String here, while ResDownloadTask stores liveId as an int, so matching the two needs
     * Integer.parseInt or String.valueOf.
     */
    private String liveId;
    /**
     * The amounts are doubles, which hold most decimals only approximately: 0.1 + 0.2 evaluates to
     * 0.30000000000000004, so sums of these fields can differ from a printed total in the last
     * digits.
     */
    private double price;
    private double promotionPrice;
    /**
     * PayOrder carries its own payments amount for the placed order; the two are separate doubles,
     * and nothing here keeps them equal.
     */
    private double payments;
    private double goodsValue;
    private double couponPrice;
    private double favourablePrice;
    private double redPacket;
    private double orderPrice;
    /**
     * Defaults to false when unset, so an order read without this value looks no longer payable.
     */
    private boolean limitTime;  // still payable

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getTempletId() {
        return templetId;
    }

    public void setTempletId(long templetId) {
        this.templetId = templetId;
    }

    public long getPaperId() {
        return paperId;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * No check ties endTime to startTime, so a value earlier than startTime gives a negative span.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPayState() {
        return payState;
    }

    /**
     * Stores the code as given; nothing here keeps payState, payType and payTime in step, so
     * setting one leaves the others as they were.
     */
    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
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

    public int getGoodFlag() {
        return goodFlag;
    }

    public void setGoodFlag(int goodFlag) {
        this.goodFlag = goodFlag;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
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

    public double getPayments() {
        return payments;
    }

    public void setPayments(double payments) {
        this.payments = payments;
    }

    public double getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(double goodsValue) {
        this.goodsValue = goodsValue;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public double getFavourablePrice() {
        return favourablePrice;
    }

    public void setFavourablePrice(double favourablePrice) {
        this.favourablePrice = favourablePrice;
    }

    public double getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(double redPacket) {
        this.redPacket = redPacket;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public boolean isLimitTime() {
        return limitTime;
    }

    public void setLimitTime(boolean limitTime) {
        this.limitTime = limitTime;
    }
}
