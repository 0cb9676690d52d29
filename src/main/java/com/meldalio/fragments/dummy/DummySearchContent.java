package com.meldalio.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample search content.
 */
public class DummySearchContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<DummySearchItem> ITEMS = new ArrayList<DummySearchItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, DummySearchItem> ITEM_MAP = new HashMap<String, DummySearchItem>();


    static {
        // Add some sample items.
        addItem(new DummySearchItem("1", "Dress"));
        addItem(new DummySearchItem("2", "High Heel"));
        addItem(new DummySearchItem("3", "Skirt"));
        addItem(new DummySearchItem("4", "Sunglasses"));
        addItem(new DummySearchItem("5", "fashion"));
    }

    /**
     * Every item goes into both the list and the map, so they stay in step; a repeated id would
     * replace the map entry but add a second list entry.
     */
    private static void addItem(DummySearchItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummySearchItem{
        public final String id;
        public final String content;

        public DummySearchItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            // Only the content is returned, so list adapters that render items via toString show
            // just the label, not the id.
            return content;
        }
    }
}
