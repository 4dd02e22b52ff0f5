/*
 * Holds one stored notification record as a LitePal entity, with plain getters and setters and no
 * logic of its own. Every field except id carries LitePal's @Encrypt(algorithm = "AES") marker, so
 * those values go through that encryption when LitePal saves and reads the row. Callers fill the
 * record through the setters and persist it with the inherited LitePalSupport methods.
 */
package com.sollelia.app.data;

import java.util.Date;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class NotificationRecordItem extends LitePalSupport {

    @Encrypt(algorithm = "AES")
    private long amount;
    @Encrypt(algorithm = "AES")
    private String body;
    private Integer id;
    @Encrypt(algorithm = "AES")
    private String message = "";
    @Encrypt(algorithm = "AES")
    private int operationCode;
    /**
     * read is an int, not a boolean, and this class places no limit on which values it holds.
     */
    @Encrypt(algorithm = "AES")
    private int read;
    @Encrypt(algorithm = "AES")
    private int statusType;
    @Encrypt(algorithm = "AES")
    private Date time;
    @Encrypt(algorithm = "AES")
    private String title;
    @Encrypt(algorithm = "AES")
    private long traceNumber;
    @Encrypt(algorithm = "AES")
    private String transactionDetails;

    public long getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public int getRead() {
        return read;
    }

    public int getStatusType() {
        return statusType;
    }

    public Date getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public long getTraceNumber() {
        return traceNumber;
    }

    public String getTransactionDetails() {
        return transactionDetails;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }


    public void setBody(String body) {
        this.body = body;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTraceNumber(long traceNumber) {
        this.traceNumber = traceNumber;
    }


    public void setTransactionDetails(String transactionDetails) {
        this.transactionDetails = transactionDetails;
    }
}
