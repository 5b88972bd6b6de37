package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A lecture the user teaches; also the lecture draft.
 */
@DatabaseTable(tableName = "tb_teach_lecture")
public class TeachLecture {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int userId;
    @DatabaseField
    private String coverurl;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private int classifyId;
    @DatabaseField
    private String classifyname;
    @DatabaseField
    private String tagname;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyname() {
        return classifyname;
    }

    public void setClassifyname(String classifyname) {
        this.classifyname = classifyname;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }
}
