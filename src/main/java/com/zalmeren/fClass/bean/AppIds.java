package com.zalmeren.fClass.bean;

import com.zalmeren.fClass.AppConstant;

/**
 * Which of the maker's apps this build is (AppConstant.APP_ID); some screens differ between them.
 */
public class AppIds {
    public static boolean isApp2() {
        return AppConstant.APP_ID == 2;
    }

    public static boolean isApp3() {
        return AppConstant.APP_ID == 3;
    }

    public static boolean isApp4() {
        return AppConstant.APP_ID == 4;
    }
}
