/*
 * Groups the shapes of the find page's entries as static nested classes; Find has no fields of its
 * own. Lecture likewise only nests ClassifyListBean, the lecture entry of a category. Theme stands
 * apart as a topic reference that carries its circle.
 */
package com.zalmeren.fClass.bean;

import java.io.Serializable;

/**
 * What the find page lists. Lecture.ClassifyListBean is one lecture of a category (starttime in ms);
 * Theme is a topic.
 */
public class Find {
    /**
     * Holds no state; it exists only to scope ClassifyListBean.
     */
    public static class Lecture {
        public static class ClassifyListBean implements Serializable {
            /**
             * A fixed version id, so serialized entries do not depend on a computed class hash.
             */
            private static final long serialVersionUID = 1L;

            private int id;
            /**
             * liveId is text while id is an int, and both are kept.
             */
            private String liveId;
            private String name;
            private String description;
            private String coverurl;
            private int circleId;
            private int state;
            private int userId;
            /**
             * A long, as milliseconds need: an int tops out at 2,147,483,647 ms, about 24.8 days.
             */
            private long starttime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getLiveId() {
                return liveId;
            }

            public void setLiveId(String liveId) {
                this.liveId = liveId;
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

            public String getCoverurl() {
                return coverurl;
            }

            public void setCoverurl(String coverurl) {
                this.coverurl = coverurl;
            }

            public int getCircleId() {
                return circleId;
            }

            public void setCircleId(int circleId) {
                this.circleId = circleId;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public long getStarttime() {
                return starttime;
            }

            public void setStarttime(long starttime) {
                this.starttime = starttime;
            }
        }
    }
    /** A topic as a coupon leads to it: themeType 0 a topic page, else the default one. */
    public static class Theme {
        /**
         * Unlike ClassifyListBean, Theme does not implement Serializable.
         */
        private int id;
        private int themeType;
        private int exitFlag;
        private int searchFlag;
        /**
         * Ties the topic to the circle it belongs to.
         */
        private int circleId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }
    }
}
