/*
 * Models a circle tree three levels deep: a CircleGroup holds its SecondLevelCirclesBean list, and
 * each of those holds its ChildrenListBean list. Each level carries only an id and a name. The
 * lists stay null until set, so code walking the tree must check each level for null before
 * iterating.
 */
package com.zalmeren.fClass.bean;

import java.util.List;

/**
 * A circle's organisation tree (LIST_CIRCLE_TREE): the first-level circle, its second-level
 * circles and their children (the third level).
 */
public class CircleGroup {
    private int id;
    private String name;
    private List<SecondLevelCirclesBean> secondLevelCircles;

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

    public List<SecondLevelCirclesBean> getSecondLevelCircles() {
        return secondLevelCircles;
    }

    public void setSecondLevelCircles(List<SecondLevelCirclesBean> secondLevelCircles) {
        this.secondLevelCircles = secondLevelCircles;
    }

    /**
     * A second-level node; being static, it is built without a CircleGroup instance.
     */
    public static class SecondLevelCirclesBean {
        private int id;
        private String name;
        private List<ChildrenListBean> childrenList;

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

        public List<ChildrenListBean> getChildrenList() {
            return childrenList;
        }

        public void setChildrenList(List<ChildrenListBean> childrenList) {
            this.childrenList = childrenList;
        }

        /**
         * A leaf of the tree: it has no child list, so the tree stops at three levels.
         */
        public static class ChildrenListBean {
            private int id;
            private String name;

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
        }
    }
}
