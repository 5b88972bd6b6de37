package com.zalmeren.fClass.helper;

import android.content.IntentFilter;

/**
 * The broadcasts that close the topic and pay screens: a paid order ({@link #ACTION_PAY_RESULT},
 * extras payResult and goodsId) and a lecture reopened from further down the chain of topic
 * screens ({@link #ACTION_FINISH_TOPIC}).
 */
public class FinishActivityHelper {
    public static final String ACTION_PAY_RESULT = "action.myorder.pay.result";
    public static final String ACTION_FINISH_TOPIC = "action.finish.topic.activity";

    public static IntentFilter getFinishFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY_RESULT);
        filter.addAction(ACTION_FINISH_TOPIC);
        return filter;
    }
}
