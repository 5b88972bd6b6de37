package com.zalmeren.fClass.bean;

/**
 * Lecture lists. LectureListEntity is one lecture of a list (a circle's lectures, the lectures the
 * user teaches).
 */
public class NewChairs {
    /** A page of a topic's lectures (THEME_LECTURE). */
    private java.util.List<LectureListEntity> lectureList;

    public java.util.List<LectureListEntity> getLectureList() {
        return lectureList;
    }

    public void setLectureList(java.util.List<LectureListEntity> lectureList) {
        this.lectureList = lectureList;
    }

    public static class LectureListEntity {
        private int id;
        private String name;
        /**
         * Milliseconds.
         */
        private long starttime;
        private String liveId;
        /** LectureStatus: 1 ended (opens as self-learning), else live or to come. */
        private int state;
        private String description;
        private String coverurl;
        /** The teacher. */
        private String userId;
        /** The goods that sells the lecture, 0 if it is free. */
        private long goodsId;

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public String getLiveId() {
            return liveId;
        }

        public void setLiveId(String liveId) {
            this.liveId = liveId;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public void setCoverurl(String coverurl) {
            this.coverurl = coverurl;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
