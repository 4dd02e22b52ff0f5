/*
 * Snapshot of a finished transaction: title, details text, operation code, trace number, time,
 * status and message. It is either built empty and filled through setters, or captured from a
 * service object when constructed.
 */
package com.sollelia.app.data;

import com.sollelia.app.bizlayer.MasoudService;

import java.util.Date;

/**
 * Holds the details of the last transaction.
 */
public class TransactionRecordItem {

    private int operationCode;
    private String title;
    private long traceNumber;
    private String transactionDetails;

    private String message = "";
    private Date time;

    private int statusType;

    /**
     * Leaves time, title and transactionDetails null and statusType 0; only message starts as "".
     */
    public TransactionRecordItem() {

    }

    /**
     * Copies the request's code and trace number from the service and the current label and
     * details from Statics, then stamps the current time and sets statusType to 1. A null service
     * or a null request object throws NullPointerException.
     */
    public TransactionRecordItem(MasoudService service) {
        setService(service);
        this.time = new Date();
        statusType = 1;
    }

    private void setService(MasoudService service) {
        this.title = Statics.getLastTransactionLabel();
        this.transactionDetails = Statics.getLastTransactionDetails();
        this.operationCode = service.getReqObj().getPrCode();
        this.traceNumber = service.getReqObj().getTraceNo();
    }

    public String getMessage() {
        return message;
    }

    public int getOperationCode() {
        return operationCode;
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

    public void setMessage(String message) {
        this.message = message;
    }
    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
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
