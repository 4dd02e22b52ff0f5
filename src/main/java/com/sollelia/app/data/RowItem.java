package com.sollelia.app.data;

/**
 * A tile or menu row: a title, a drawable resource id for its icon, and a key that tells the
 * receiver which entry was tapped (null where the position is enough, as in the map drawer).
 */
public class RowItem {

    private String title;
    private int icon;
    private String key;

    public RowItem(String title, int icon, String key) {
        this.title = title;
        this.icon = icon;
        this.key = key;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
