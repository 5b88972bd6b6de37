/*
 * Plain holder for a circle class entry: an id, a name, and two int flags or indexes (isGoods,
 * topIndex), each with a getter and setter and no logic.
 */
package com.zalmeren.fClass.bean;

public class CircleClassInfo {

    /**
     * id : 28
     * isGoods : 0
     * name : 兵法
     * topIndex : 1
     */

    private int id;
    private int isGoods;
    private String name;
    private int topIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsGoods() {
        return isGoods;
    }

    public void setIsGoods(int isGoods) {
        this.isGoods = isGoods;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }
}
