/*
 * Describes a user of the app: login details, profile text and role flags. It is stored through
 * ORMLite in the user table, with one row per userId. Every field is a column, so a stored user
 * keeps all of them together. Storing a User whose userId is already present addresses that row
 * instead of adding one. The class holds no logic; how the flags and menuList are read is left to
 * the code that uses them.
 */
package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user of the app; the logged-in user is stored in the table user.
 */
@DatabaseTable(tableName = "user")
public class User {
    /**
     * id = true makes userId the primary key as given, not generated. It has to be set before the
     * row is stored, and it is what queryForId and createOrUpdate match on.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String telephone;
    /**
     * A column like the rest, so whatever string is set here is written to the local database as
     * it is.
     */
    @DatabaseField
    private String password;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String openid;
    @DatabaseField
    private String loginName;
    /**
     * loginType is a plain int with no values defined in this class.
     */
    @DatabaseField
    private int loginType;
    /**
     * A long, wide enough for a millisecond time. Nothing here fixes its unit.
     */
    @DatabaseField
    private long offlineTime;
    @DatabaseField
    private String name;
    @DatabaseField
    private String organization;
    @DatabaseField
    private String introduce;
    @DatabaseField
    private String office;
    @DatabaseField
    private String job;
    /**
     * These three flags are plain ints with no values defined here. Compare them with the values
     * the server uses instead of treating any nonzero value as true.
     */
    @DatabaseField
    private int identityCheckFlag;
    @DatabaseField
    private int adminFlag;
    @DatabaseField
    private int teacherFlag;
    /**
     * A single String column, so a whole list of menus has to be packed into one string. The
     * writer and the reader must agree on that format.
     */
    @DatabaseField
    private String menuList;
    /**
     * The organization's name and its numeric id are kept as two columns. Nothing here keeps them
     * in step.
     */
    @DatabaseField
    private int organizationId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public int getTeacherFlag() {
        return teacherFlag;
    }

    public void setTeacherFlag(int teacherFlag) {
        this.teacherFlag = teacherFlag;
    }

    public String getMenuList() {
        return menuList;
    }

    public void setMenuList(String menuList) {
        this.menuList = menuList;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }
}
