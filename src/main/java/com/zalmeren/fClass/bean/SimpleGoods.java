package com.zalmeren.fClass.bean;

import java.util.List;

/**
 * A circle's goods of one kind (lectures or topics on sale), as the coupon goods search lists them.
 */
public class SimpleGoods {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {
        private int goodsId;
        private String name;

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
