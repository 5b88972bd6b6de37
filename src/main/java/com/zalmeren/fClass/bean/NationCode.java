/*
 * Holds one country entry with its Chinese name, English name and dialing code, all stored as
 * Strings through plain getters and setters.
 */
package com.zalmeren.fClass.bean;

public class NationCode {

    /**
     * ChineseCountryName : 中国
     * EnglishCountryName : china
     * NationCode : 86
     */

    private String ChineseCountryName;
    private String EnglishCountryName;
    /**
     * This field has the same name as the class. Inside the class, the bare name in an expression
     * resolves to this String field.
     */
    private String NationCode;

    public String getChineseCountryName() {
        return ChineseCountryName;
    }

    public void setChineseCountryName(String ChineseCountryName) {
        this.ChineseCountryName = ChineseCountryName;
    }

    public String getEnglishCountryName() {
        return EnglishCountryName;
    }

    public void setEnglishCountryName(String EnglishCountryName) {
        this.EnglishCountryName = EnglishCountryName;
    }

    public String getNationCode() {
        return NationCode;
    }

    public void setNationCode(String NationCode) {
        this.NationCode = NationCode;
    }
}
