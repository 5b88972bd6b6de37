package com.zalmeren.fClass.bean;

/**
 * What a search finds. LectureListBean is one lecture found: the same fields as a lecture of the
 * find page.
 */
public class SearchAll {
    public static class LectureListBean extends Find.Lecture.ClassifyListBean {
        private static final long serialVersionUID = 1L;
    }
}
