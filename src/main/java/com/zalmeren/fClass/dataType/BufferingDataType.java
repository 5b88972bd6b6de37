/*
 * Two int codes, 1 and 2, that tell apart the kinds of buffered item listed below.
 */
package com.zalmeren.fClass.dataType;

public class BufferingDataType {

    /**
     * 服务器返回的资源对象
     */
    public static final int TYPE_RES = 1;
    /**
     * 本地音频对象
     */
    public static final int TYPE_TRACK = 2;
}
