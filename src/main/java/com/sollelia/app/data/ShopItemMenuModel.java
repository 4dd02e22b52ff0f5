/*
 * Plain pair of title and description text with getters and setters, and no serialization or
 * persistence support.
 */
package com.sollelia.app.data;

public class ShopItemMenuModel
{
    String title;

    public ShopItemMenuModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    String description;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
