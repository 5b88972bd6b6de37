/*
 * Holds one lecture the user teaches and also serves as the lecture draft, stored in
 * tb_teach_lecture through ORMLite. Only the fields marked @DatabaseField are columns. The two
 * source lists have no annotation, so a lecture read back from the table has them null. userId is
 * the column other code uses to find a user's draft.
 */
package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A lecture the user teaches; also the lecture draft.
 */
@DatabaseTable(tableName = "tb_teach_lecture")
public class TeachLecture {
    /**
     * Set by the database when the row is created. No getter or setter exposes it, so code outside
     * the class tells drafts apart by userId alone.
     */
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
    /**
     * classifyId and classifyname are stored side by side. Nothing here keeps them in step, so
     * code that changes one has to set the other too.
     */
    @DatabaseField
    private String classifyname;
    @DatabaseField
    private String tagname;
    /** The courseware and the learning materials, as RETURN_LECTURE lists them (not in the draft). */
    private List<LectureSource> sourceList;
    /**
     * Like sourceList, it is not a column. It is lost when the draft is stored and read back, and
     * it is null until it is set.
     */
    private List<LectureSource> extendSourceList;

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

    public List<LectureSource> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<LectureSource> sourceList) {
        this.sourceList = sourceList;
    }

    public List<LectureSource> getExtendSourceList() {
        return extendSourceList;
    }

    public void setExtendSourceList(List<LectureSource> extendSourceList) {
        this.extendSourceList = extendSourceList;
    }
}
