package com.meldalio.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample settings content.
 */
public class DummySettingContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<DummySettingItem> ITEMS = new ArrayList<DummySettingItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, DummySettingItem> ITEM_MAP = new HashMap<String, DummySettingItem>();


    static {
        // Add some sample items.
        addItem(new DummySettingItem("1", "User Name:"));
        // Ids are strings and must be unique for ITEM_MAP lookups to find the right row.
        addItem(new DummySettingItem("2", "Not Logged In"));
        addItem(new DummySettingItem("3", "Contact Us: support@stylegallery.example"));
        addItem(new DummySettingItem("4", "Special thanks to the great designer Alex Example"));
        addItem(new DummySettingItem("5", "All images that are posted to StyleGallery were found on the internet. If any images that appear on the website are in Violation of Copyright Law or if you own copyrights over any of them and do not agree with them been shown here, please also contact us and We will remove the offending images/content as soon as possible."));

    }

    /**
     * Keeps ITEMS and ITEM_MAP in step; ITEMS keeps insertion order for display, while a duplicate
     * id would leave two list rows but only the later item in the map.
     */
    private static void addItem(DummySettingItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummySettingItem{
        public final String id;
        public final String content;

        public DummySettingItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            // Display text is the content alone, so adapters that call toString show the label
            // without the id.
            return content;
        }
    }
}
