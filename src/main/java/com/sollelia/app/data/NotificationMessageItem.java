package com.sollelia.app.data;

import java.util.Date;

/**
 * A message of the notifications table of DatabaseHandler, as read back from it: id, title, body
 * and the time it was stored.
 */
public class NotificationMessageItem {

    private int id;
    private String title;
    private String body;
    private Date time;

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
