/*
 * Integer codes that classify where an advertisement link leads; values run 1 to 5, so 0 matches
 * none of them.
 */
package com.zalmeren.fClass.dataType;

public class AdvUrlType {

    /**
     * 空页
     */
    public static final int EMPTY = 1;
    /**
     * 讲座
     */
    public static final int LECTURE = 2;
    /**
     * 专题
     */
    public static final int THEME = 3;
    /**
     * 圈子
     */
    public static final int CIRCLE = 4;
    /**
     * 其它方式
     */
    public static final int OTHER = 5;
}
