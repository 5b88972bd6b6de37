/*
 * Builds Tencent IM messages holding a single element: either a custom element whose data is a
 * small JSON object, or a plain text element. Both methods log and return null when the message
 * rejects the element, so callers must check for null before sending.
 */
package com.zalmeren.fClass.IM;

import android.util.Log;

import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 工具类(自定义消息等)
 */
public class IMUtils {
    /**
     * 自定义类型消息
     * @param type      消息类型
     * @param content   消息内容
     * @param operateTime  操作时间
     * @param timeSend  发送时间
     * @return 消息，添加元素失败时为 null
     */
    public static TIMMessage getCustomMessage(int type, String content, long operateTime, long timeSend) {
        TIMMessage msg = new TIMMessage();
        // 自定义消息内容以 JSON 形式保存
        JSONObject jsonObject = new JSONObject();
        try {
            // The keys are short codes: tp for type, ct for content, mt for operate time and st
            // for send time. Any receiver must parse these same keys.
            jsonObject.put("tp", type);
            jsonObject.put("ct", content);
            jsonObject.put("mt", operateTime);
            jsonObject.put("st", timeSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMCustomElem elem = new TIMCustomElem();
        // On Android, getBytes() with no charset encodes the JSON as UTF-8.
        elem.setData(jsonObject.toString().getBytes());
        elem.setDesc("this is one custom message");
        // addElement returns 0 on success. Any other code throws away the whole message, not just
        // the element.
        if (msg.addElement(elem) != 0) {
            Log.e("ddd", "addElement failed");
            msg = null;
        }
        return msg;
    }

    /**
     * 获取文本类型消息
     * @return 消息，添加元素失败时为 null
     */
    public static TIMMessage getTextMessage(String content) {
        TIMMessage msg = new TIMMessage();
        //增加文本元素
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        //将 elem 添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("ddd", "addElement failed");
            msg = null;
        }
        return msg;
    }


}
