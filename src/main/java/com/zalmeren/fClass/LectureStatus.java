/*
 * Lecture lifecycle codes from 0 to 9, covering never opened, ended, live, not started,
 * transcoding, timeout, creation failure and recording states; each value is distinct.
 */
package com.zalmeren.fClass;

public class LectureStatus {
    public static final int STATE_NEVER_OPEN = 0;
    public static final int STATE_END = 1;
    public static final int STATE_LIVING = 2;
    public static final int STATE_NO_START = 3;
    public static final int STATE_TRANSCODING = 4;
    public static final int STATE_TRANSCODING_SUCCESS = 5;
    public static final int STATE_TIMEOUT = 6;
    public static final int STATE_CREATE_FAILED = 7;
    public static final int STATE_NO_RECORD = 8;
	public static final int STATE_RECORD_NO_PUBLISH = 9;
}
