/*
 * Menu codes for the admin screens that review members and lectures.
 */
package com.zalmeren.fClass;

public class AdminMenu {
    public static final int ADMIN_REVIEW_MEMBER = 4;
    public static final int ADMIN_REVIEW_LECTURE = 9;
}
