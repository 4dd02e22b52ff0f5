/*
 * Holds one help entry: a title, body text and an int image id, set in the constructor and
 * replaceable through setters. No values are checked, so null text passes through to callers.
 */
package com.sollelia.app.data;

public class HelpItem {

    private String title;
    private String body;
    private int imageId;

    public HelpItem(String title, String body, int imageId) {
        this.title = title;
        this.body = body;
        this.imageId = imageId;
    }

    public String getBody() {
        return this.body;
    }

    public int getImageId() {
        return this.imageId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
