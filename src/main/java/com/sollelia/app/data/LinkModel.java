package com.sollelia.app.data;

import org.litepal.crud.LitePalSupport;

/**
 * A payment link that GenerateWebLinkActivity made for a shop (100014), kept in a LitePal table so
 * that LinkListActivity can list, share and delete a shop's links. The amount is kept as the text
 * that was sent (GenerateWebLinkActivity sends "1" for a variable amount). type is the amount type
 * (0 variable, 1 fixed) and linkType 0 disposable, 1 permanent, as GenerateWebLinkActivity sets
 * them. dateTime is written by Tools.getTodayDateTime ("yyyy-MM-dd hh:mm:ss aa").
 */
public class LinkModel extends LitePalSupport {

    /**
     * The row id LitePal gives the record; LinkListActivity deletes by it.
     */
    private long id;
    private String amount;
    private String link;
    private int linkType;
    private int type;
    private int shopId;
    private String title;
    /**
     * The invoice number, or "0" when none was given.
     */
    private String requestId;
    private String dateTime;

    public String getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
