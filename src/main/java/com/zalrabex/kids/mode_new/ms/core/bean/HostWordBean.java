package com.zalrabex.kids.mode_new.ms.core.bean;

/**
 * Hot words of the comment screen (which declares a list of them but shows the server's
 * CommentHotListBean tags).
 */
public class HostWordBean {

    /** One hot word. */
    public static class DataBean {
        public DataBean() {
        }
    }
}
