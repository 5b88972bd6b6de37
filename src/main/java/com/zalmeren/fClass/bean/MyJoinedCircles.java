/*
 * Carries one page of the user's joined circles with the overall count; with 25 joined and pages
 * of 10, the list holds 10 while total stays 25.
 */
package com.zalmeren.fClass.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The circles the user joined: the total and one page of them.
 */
public class MyJoinedCircles implements Serializable {
    private int total;
    private List<SimpleCircle> circleList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<SimpleCircle> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<SimpleCircle> circleList) {
        this.circleList = circleList;
    }

    /**
     * Must be Serializable too: serializing the outer object writes each list element, and a
     * non-serializable element throws NotSerializableException.
     */
    public static class SimpleCircle implements Serializable {
        private int circleId;
        private String name;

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
    }
}
