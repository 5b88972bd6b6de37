package com.zalmeren.fClass.bean;

/**
 * Lecture lists. LectureListEntity is one lecture of a list (a circle's lectures, the lectures the
 * user teaches).
 */
public class NewChairs {

    public static class LectureListEntity {
        private int id;
        private String name;
        /**
         * Milliseconds.
         */
        private long starttime;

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
    }
}
