package com.meldalio.model;

/**
 * One comment on a feed, as the server sends it.
 */
public class FSComment {
    String comment_id;
    String feed_id;
    String facebook_id;
    String facebook_name;
    String comment;
    String timestamp;

    public String getFacebook_name() {
        return facebook_name;
    }

    public String getComment() {
        return comment;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Same parsing and fallback as a feed's time: a timestamp that does not parse comes back as it
     * is.
     */
    public String getTimeAgo() {
        return FSFeed.timeAgo(timestamp);
    }
}
