// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which isn't served: there is no WeChat app
// on this device, so requests go nowhere. Only the members the app calls are here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
