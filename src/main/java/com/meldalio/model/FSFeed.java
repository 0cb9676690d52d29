/*
 * Holds one feed's fields as strings and is annotated for Parceler, so an instance can be wrapped
 * into an intent extra. It also turns feed_time into a relative phrase. timeAgo is
 * package-visible, so FSComment words its timestamp the same way.
 */
package com.meldalio.model;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.parceler.Parcel;

/**
 * One feed of the fashion feed, as the server sends it: every value is a string.
 */
@Parcel
public class FSFeed {
    /**
     * Field names match the server's JSON keys, which Gson in HttpJsonHelper maps by name.
     * Renaming a field leaves its value unfilled.
     */
    String feed_id;
    String feed_title;
    String feed_image;
    String feed_image_width;
    String feed_image_height;
    String feed_source;
    String feed_time;
    String feed_type;
    String facebook_id;
    String facebook_name;
    String comment;

    public String getFeed_id() {
        return feed_id;
    }

    public String getFeed_title() {
        return feed_title;
    }

    public String getFeed_image() {
        return feed_image;
    }

    public String getFeed_image_width() {
        return feed_image_width;
    }

    public String getFeed_image_height() {
        return feed_image_height;
    }

    public String getFeed_source() {
        return feed_source;
    }

    public String getFeed_time() {
        return feed_time;
    }

    public String getFeed_type() {
        return feed_type;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public String getFacebook_name() {
        return facebook_name;
    }

    public String getComment() {
        return comment;
    }

    /**
     * feed_time told as "5 minutes ago".
     */
    public String getTimeAgo() {
        return timeAgo(feed_time);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text in the device's default time zone and words it against now
     * at minute granularity, for example "5 minutes ago". Times older than a week come out as a
     * date, such as "May 13, 2024". Text that fails to parse is returned as given.
     */
    static String timeAgo(String time) {
        try {
            long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
            return DateUtils.getRelativeTimeSpanString(then, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return time;
        }
    }
}
