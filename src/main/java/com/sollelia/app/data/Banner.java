/*
 * Holds one banner's title, subtitle, body and icon, read from JSON. The icon stays as Base64 text
 * and is turned into a Bitmap each time getIconBitmap is called.
 */
package com.sollelia.app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

public class Banner implements Serializable {

    private String title = "";
    private String subtitle = "";
    private String iconBinary = "";
    private String body = "";

    /**
     * Fields are filled in order, and the first missing key stops the rest, which stay "". It
     * never returns null.
     */
    public static Banner fromJSON(JSONObject JSONObject) {
        Banner ret = new Banner();
        try {

            ret.title = JSONObject.getString("ban_title");
            ret.subtitle = JSONObject.getString("ban_sub");
            ret.iconBinary = JSONObject.getString("ban_icon");
            ret.body = JSONObject.getString("ban_body");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public String getBody() {
        return body;
    }


    /**
     * Base64 text is decoded to bytes and then to an image. BitmapFactory gives null when the
     * bytes are not a readable image, for example when iconBinary is still "".
     */
    public Bitmap getIconBitmap() {
        byte[] decodedString = Base64.decode(iconBinary, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }


    public String getSubtitle() {
        return subtitle;
    }


    public String getTitle() {
        return title;
    }

}
