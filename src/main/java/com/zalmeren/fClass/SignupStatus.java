/*
 * Signup codes: 0 when the user has not signed up, 1 when they have.
 */
package com.zalmeren.fClass;

public class SignupStatus {
    // 未报名
    public static final int NO_SIGNUP = 0;
    // 已报名
    public static final int ALREADY_SIGNUP = 1;
}
