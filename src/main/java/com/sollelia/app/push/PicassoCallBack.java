/*
 * Lets image loads report to sendNotification's caller when a notification may post.
 */
package com.sollelia.app.push;

public interface PicassoCallBack {
    void onFinish();

    void onLoadIcon(boolean status);

    void onLoadImg(boolean status);



}
