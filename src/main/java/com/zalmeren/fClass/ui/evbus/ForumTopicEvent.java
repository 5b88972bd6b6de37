/*
 * A plain carrier for a shared forum topic. A sender fills it through the setters and a receiver
 * reads the same fields back, with no checks and no defaults, so any field not set stays null.
 */
package com.zalmeren.fClass.ui.evbus;

import android.view.View;

/**
 * A forum topic to share (ForumTopicFragment posts it, MyForumActivity opens the share window):
 * the page's web view and the topic's fields from its share link.
 */
public class ForumTopicEvent {
    /**
     * Holds the page's view object itself, so the event keeps that view and its context reachable
     * for as long as the event is held.
     */
    private View view;
    private String content;
    private String blockName;
    private String posterName;
    private String time;
    private String firstImg;
    private String headUrl;
    /**
     * Both ids are kept as strings exactly as set; nothing here parses or checks them.
     */
    private String bbsId;
    private String shareId;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFirstImg() {
        return firstImg;
    }

    public void setFirstImg(String firstImg) {
        this.firstImg = firstImg;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
}
