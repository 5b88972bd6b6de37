/*
 * Live stream connection states numbered 1 to 6, from no connection through connecting and
 * connected to weak, long delay and disconnecting.
 */
package com.zalmeren.fClass;

public class NELiveStatus {
    public static final int STATE_NO_CONNECTION = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_WEAKLY_CONNECTED = 4;
    public static final int STATE_LIVE_LONG_DELAY = 5;
    public static final int STATE_DISCONNECTING = 6;
}
