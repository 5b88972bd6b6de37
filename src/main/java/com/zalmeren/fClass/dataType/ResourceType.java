/*
 * Integer codes for resource kinds. The values are not contiguous: 4 is unassigned, the later
 * kinds sit at 110 to 113, and UNDEFINED is -1, so compare against the constants rather than using
 * them as array indexes.
 */
package com.zalmeren.fClass.dataType;

public class ResourceType {

    /**
     * 未定义
     */
    public static final int UNDEFINED = -1;
    /**
     * 图片
     */
    public static final int IMAGE = 1;
    /**
     * Video
     */
    public static final int VIDEO = 2;
    /**
     * PPT
     */
    public static final int PPT = 3;
    /**
     * PDF
     */
    public static final int PDF = 5;
    /**
     * ZIP
     */
    public static final int RAR = 112;
    /**
     * 脚本
     */
    public static final int SCIRPT = 110;
    /**
     * 课轨
     */
    public static final int TRACK = 111;
    /**
     * 英语听力
     */
    public static final int AUDIO = 113;
}
