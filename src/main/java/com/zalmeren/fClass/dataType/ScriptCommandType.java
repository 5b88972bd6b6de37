/*
 * Integer codes 0 to 5 for script command kinds, with the end marker at 0 placed ahead of the
 * begin marker at 1.
 */
package com.zalmeren.fClass.dataType;

public class ScriptCommandType {

    // 结束时间
    public static final int TYPE_END = 0;
    // 开始时间
    public static final int TYPE_BEGIN = 1;
    // 提问命令
    public static final int TYPE_QUESTION = 2;
    // 资源命令
    public static final int TYPE_RESOURCE = 3;
    // 考试命令
    public static final int TYPE_TEST = 4;
    // 直播暂停期间
    public static final int TYPE_PAUSED = 5;
}
