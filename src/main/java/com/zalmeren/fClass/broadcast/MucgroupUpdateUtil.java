/*
 * Ties one broadcast action to both of its ends: broadcastUpdateUi sends an Intent carrying
 * ACTION_UPDATE through the given Context, and getUpdateActionFilter builds a filter that matches
 * only that action.
 */
package com.zalmeren.fClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MucgroupUpdateUtil {

    public static final String ACTION_UPDATE = "com.zalmeren.fClass.action.muc_group.update";

    public static IntentFilter getUpdateActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE);

        return filter;
    }

    public static void broadcastUpdateUi(Context context) {
        Intent intent = new Intent(ACTION_UPDATE);
        // The intent has no extras and no target component, so every receiver registered for the
        // action gets it.
        context.sendBroadcast(intent);
    }
}
