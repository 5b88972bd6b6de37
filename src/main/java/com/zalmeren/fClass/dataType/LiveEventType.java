/*
 * Integer codes 0 to 3 for live-session events; PPT is 0, which is also the default of an unset
 * int field.
 */
package com.zalmeren.fClass.dataType;

public class LiveEventType {

    public static final int PPT = 0;
    /**
     * 问题
     */
    public static final int QUESTION = 1;
    /**
     * 休息
     */
    public static final int REST = 2;
    /**
     * 测试
     */
    public static final int TEST = 3;
}
