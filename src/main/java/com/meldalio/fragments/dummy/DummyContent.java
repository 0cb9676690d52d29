package com.meldalio.fragments.dummy;

/**
 * Sample content of the feed item screen's list.
 */
public class DummyContent {

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
    }
}
