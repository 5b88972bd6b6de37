/*
 * Sends an app-wide cancel-order broadcast carrying the list position and order id under the
 * extras "position" and "orderId".
 */
package com.zalmeren.fClass.broadcast;

import android.content.Context;
import android.content.Intent;

public class CancelOrderBroadcast {
    public static final String CANCEL_ORDER = "com.zalmeren.fClass.cancel.order";

    public static void broadcastCancel(Context context, int itemPosition, String orderId) {
        Intent intent = new Intent(CANCEL_ORDER);
        intent.putExtra("position", itemPosition);
        intent.putExtra("orderId", orderId);
        context.sendBroadcast(intent);
    }
}
