/*
 * Carries one circle's display data and its place in the tree as plain fields; nothing here checks
 * or links them, so the level and publish codes are only as valid as the values set.
 */
package com.zalmeren.fClass.bean;

/**
 * A learning circle (LEARNING_CIRCLE_DETAIL, ALL_LEARNINGCIRCLE_LIST): its name, logo, cover and
 * HTML introduction, and its place in the circle tree.
 */
public class LearningCircle {
    /**
     * An int, the same type as circleId in LectureOrigin and MyJoinedCircles.SimpleCircle, so ids
     * from those replies compare directly with ==.
     */
    private int circleId;
    private String name;
    private String icon;
    /** The cover picture. */
    private String background;
    /** HTML. */
    private String introduce;
    /** 1 published, 0 not yet. */
    private int ispublish;
    /**
     * Unlike ispublish, which is an int code, this flag is a boolean, so an unset value reads as
     * false.
     */
    private boolean isdelete;
    /** 1 top, 2 and 3 the levels below. */
    private int level;
    private int type;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Returns markup, so a plain text view would show the tags literally.
     */
    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getIspublish() {
        return ispublish;
    }

    public void setIspublish(int ispublish) {
        this.ispublish = ispublish;
    }

    public boolean isdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Stores any int as given; a circle two steps below the top has level 3, and the default 0
     * matches no level.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
