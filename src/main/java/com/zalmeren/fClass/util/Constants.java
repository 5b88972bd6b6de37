package com.zalmeren.fClass.util;

/**
 * App-wide constants: broadcast actions and the secret that signs account requests.
 */
public class Constants {
    public static final String SHOW_LOGIN_WAITING_DIALOG = "com.zalmeren.fClass.action.show_login_waiting_dialog";
    public static final String HIDE_LOGIN_WAITING_DIALOG = "com.zalmeren.fClass.action.hide_login_waiting_dialog";
    /** Signs the register and reset-password requests; the server holds the same value. */
    public static final String IdentificationSecretOfApp = "fClassIdentificationSecret2016";
}
