/*
 * Holds one goods record as plain fields behind getters and setters with no checks, so each setter
 * stores whatever value it is given.
 */
package com.zalmeren.fClass.bean;

/**
 * A goods on sale (GOODS_INFO): its price and the item it sells (itemType 1 lecture, 2 topic, 3 circle).
 */
public class GoodsInfo {
    /**
     * A long, like goodsId in OrderDetail; widening to long loses nothing, but casting a long back
     * to int keeps only the low 32 bits.
     */
    private long goodsId;
    /**
     * Read together with itemId; a value outside 1 to 3, including the default 0 when unset,
     * matches no coded kind.
     */
    private int itemType;
    private int itemId;
    private double price;
    private double promotionPrice;
    private String name;
    private String url;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
