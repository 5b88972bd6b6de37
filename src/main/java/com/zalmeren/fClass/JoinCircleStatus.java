/*
 * Codes for whether a user has joined a circle, including listening without joining.
 */
package com.zalmeren.fClass;

public class JoinCircleStatus {
    // 未加入
    public static final int NOT_JOIN = 0;
    // 已加入
    public static final int ALREADY_JOIN = 1;
    // 未加入，但可以听课
    public static final int CAN_LEARNING_NOT_JOIN = 2;
}
