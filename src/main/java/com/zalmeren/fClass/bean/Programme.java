package com.zalmeren.fClass.bean;

import java.util.List;

/**
 * A topic's syllabus (ONE_THEME, read for these fields): the source document (a PDF path under
 * the download prefix), whether the user bought the topic, and the syllabus items.
 */
public class Programme {
    private String source;
    private boolean isTrade;
    private List<ContentListBean> contentList;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean getIsTrade() {
        return isTrade;
    }

    public void setIsTrade(boolean isTrade) {
        this.isTrade = isTrade;
    }

    public List<ContentListBean> getContentList() {
        return contentList;
    }

    public void setContentList(List<ContentListBean> contentList) {
        this.contentList = contentList;
    }

    /**
     * One syllabus item: its title and text. The page sets exitFlag (1 = may read), searchFlag
     * (2 = public) and whether it opens expanded.
     */
    public static class ContentListBean {
        private String title;
        private String content;
        private int exitFlag;
        private int searchFlag;
        private boolean isOpen;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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

        public boolean getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(boolean isOpen) {
            this.isOpen = isOpen;
        }
    }
}
