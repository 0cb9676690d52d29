/*
 * Builds the settings rows from DummySettingContent.ITEMS. When a name is given, it replaces the
 * text of any "Not Logged In" row with the user's name. The Terms of Service and Privacy Policy
 * rows are appended in both cases.
 */
package com.meldalio.model;

import com.meldalio.fragments.dummy.DummySettingContent;

import java.util.ArrayList;

/**
 * One row of the settings list.
 */
public class FSSettingItems {
    private String content;

    public FSSettingItems() {
    }

    private FSSettingItems(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * The settings rows with the user's name in place of "Not Logged In".
     */
    public ArrayList<FSSettingItems> populateLoggedInSettingItems(String name) {
        return populate(name);
    }

    public ArrayList<FSSettingItems> populateNotLoggedInSettingItems() {
        return populate(null);
    }

    /**
     * A null name keeps every row's text as it is. With name "Ann", a "Not Logged In" row reads
     * "Ann", and the list still ends with the two fixed rows.
     */
    private ArrayList<FSSettingItems> populate(String name) {
        ArrayList<FSSettingItems> items = new ArrayList<FSSettingItems>();
        for (DummySettingContent.DummySettingItem item : DummySettingContent.ITEMS) {
            boolean userRow = name != null && item.content.equals("Not Logged In");
            items.add(new FSSettingItems(userRow ? name : item.content));
        }
        items.add(new FSSettingItems("Terms of Service"));
        items.add(new FSSettingItems("Privacy Policy"));
        return items;
    }
}
