package com.zalmeren.fClass.bean;

/**
 * The reply of the token check: tokenExists 1 = the token is valid; serialStatus 2 = the same
 * device as at login.
 */
public class LoginAuto {
    private int tokenExists;
    private int serialStatus;

    public int getTokenExists() {
        return tokenExists;
    }

    public void setTokenExists(int tokenExists) {
        this.tokenExists = tokenExists;
    }

    public int getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(int serialStatus) {
        this.serialStatus = serialStatus;
    }
}
