package com.zalrabex.kids.mode_new.ms.core.bean;

/**
 * Comments of an album as the comment list shows them.
 */
public class CommentsBean {

    /** One comment: who wrote it, when, and the text. */
    public static class DataBean {
        private String userName;
        private String userIcon;
        private String content;
        /** "yyyy-MM-dd HH:mm:ss"; the list shows it without the seconds. */
        private String createTime;

        public DataBean() {
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String aUserName) {
            userName = aUserName;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String aUserIcon) {
            userIcon = aUserIcon;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String aContent) {
            content = aContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String aCreateTime) {
            createTime = aCreateTime;
        }
    }
}
