/*
 * Integer codes for exam question kinds, numbered 1 to 6 in the order declared, with no gaps and
 * no zero value.
 */
package com.zalmeren.fClass.dataType;

public class ExamItemType {

    /**
     * 单选
     */
    public static final int SINGLE_SELECT = 1;
    /**
     * 多选
     */
    public static final int MULTI_SELECT = 2;
    /**
     * 判断
     */
    public static final int JUDGMENTS = 3;
    /**
     * 填空
     */
    public static final int Fill_BLANK = 4;
    /**
     * 简答
     */
    public static final int SHORT_ANSWER = 5;
    /**
     * 论述
     */
    public static final int LONG_ANSWER = 6;
}
