// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing service that can't be had here: the
// pay request the app hands to IWXAPI.sendReq; with no WeChat app on this device nobody takes it,
// so a WeChat payment stays unpaid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
