package com.sollelia.app.data;

/**
 * One row of the notificationCounter table that DbManager keeps: the id under which a system
 * notification was posted, its message type, and for type "0" the shop it belongs to. Screens read
 * the rows of their type to cancel those notifications and then delete them.
 */
public class Notification {

    private int id;
    private String type;
    /**
     * Null when the message names no shop; DbManager then leaves the column NULL.
     */
    private String shopId;

    public int getId() {
        return id;
    }

    public String getShopId() {
        return shopId;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
