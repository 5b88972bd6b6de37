/*
 * Bundles who logged in, the session token with its lifetime, and a nested Login record of the
 * last offline time, all as plain fields with no checks.
 */
package com.zalmeren.fClass.bean;

/**
 * The data of a login reply: the user, the token and its lifetime in seconds.
 */
public class LoginRegisterResult {
    /**
     * A String, so a numeric id from another bean must be converted before comparing;
     * "42".equals(42) is false.
     */
    private String userId;
    private String nickName;
    private String password;
    private String openid;
    private String unionid;
    private String telephone;
    /**
     * The snake_case field names carry into the accessors, giving getAccess_token and
     * getExpires_in.
     */
    private String access_token;
    /**
     * For an end time in milliseconds, add expires_in * 1000 to the moment the reply arrived; 7200
     * gives 7200000 ms, two hours.
     */
    private long expires_in;
    /**
     * Stays null unless setLogin is called, so check it before calling getOfflineTime.
     */
    private Login login;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    /** The login record: when the user was last offline. */
    public static class Login {
        /**
         * An unset value is 0, which a caller cannot tell apart from a real value of 0.
         */
        private long offlineTime;

        public long getOfflineTime() {
            return offlineTime;
        }

        public void setOfflineTime(long offlineTime) {
            this.offlineTime = offlineTime;
        }
    }
}
