package com.zalmeren.fClass.volley;

import android.content.Context;
import android.text.TextUtils;

import com.zalmeren.fClass.util.ToastUtil;

/**
 * The server's reply envelope: resultCode (1 = success), resultMsg and dataEx.
 */
public class Result {
    public static final int CODE_SUCCESS = 1;

    private int resultCode;
    private String resultMsg;
    private String dataEx;

    /**
     * @param showMsg whether a failure is told to the user (the server's message, or a data error)
     * @return true when the reply came and the server reports success
     */
    public static boolean defaultParser(Context context, Result result, boolean showMsg) {
        if (result != null && result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        if (showMsg) {
            if (result == null || TextUtils.isEmpty(result.getResultMsg())) {
                ToastUtil.showErrorData(context);
            } else {
                ToastUtil.showToast(context, result.getResultMsg());
            }
        }
        return false;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getDataEx() {
        return dataEx;
    }

    public void setDataEx(String dataEx) {
        this.dataEx = dataEx;
    }
}
