// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the message of a share request.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;
}
