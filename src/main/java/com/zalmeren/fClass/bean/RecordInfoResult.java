package com.zalmeren.fClass.bean;

import java.util.List;

/**
 * A lecture's recording as LECTURE_RECORD_INFO returns it: the script's and the tracks' URLs and sizes.
 */
public class RecordInfoResult {
    private String script;
    private int scriptSize;
    private List<String> tracks;
    private int trackSize;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public int getScriptSize() {
        return scriptSize;
    }

    public void setScriptSize(int scriptSize) {
        this.scriptSize = scriptSize;
    }

    public List<String> getTracks() {
        return tracks;
    }

    public void setTracks(List<String> tracks) {
        this.tracks = tracks;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
    }

    /** A circle the lecture can be applied to (LectureJoinCircleDialog). */
    public static class CircleListBean {
        private int id;
        private String name;
        private String icon;
        /** The circle's own hint for the reason to join; empty for the default. */
        private String joinCirclePrompt;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getJoinCirclePrompt() {
            return joinCirclePrompt;
        }
    }
}
