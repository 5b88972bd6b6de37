package com.zalmeren.fClass.util;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts of the app's state changes.
 */
public class HandlerMessageUtil {
    /** The user's permissions changed (e.g. a user became a circle's administrator by creating it). */
    public static final String ACTION_NEED_UPDATE_PERMISSIONS = "com.zalmeren.fClass.action.need_update_permissions";

    public void broadcastNeedUpdatePermissions(Context context) {
        context.sendBroadcast(new Intent(ACTION_NEED_UPDATE_PERMISSIONS));
    }
}
