/*
 * Records one SIM card operation as a LitePal-persistable row. The single constructor fixes every
 * value, and the values are read back through getters; no setters exist. The constructor never
 * assigns id, so it is 0 in a new object.
 */
package com.sollelia.app.data;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class SimcardTransaction extends LitePalSupport implements Serializable {
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int id;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int opCode;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String ownerName;
    /**
     * The constructor overwrites this empty default, so passing null stores null rather than "".
     */
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String paymentTrace = "";
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int simCode;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int simType;
    /**
     * Held as a long, whereas SimcardProduct keeps its amount as a String.
     */
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private long simcardAmount;

    public SimcardTransaction(int simCode, int simType, long simcardAmount, int opCode, String ownerName, String paymentTrace) {
        this.simCode = simCode;
        this.simType = simType;
        this.simcardAmount = simcardAmount;
        this.opCode = opCode;
        this.ownerName = ownerName;
        this.paymentTrace = paymentTrace;
    }

    public int getId() {
        return id;
    }

    public int getOpCode() {
        return opCode;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPaymentTrace() {
        return paymentTrace;
    }

    public int getSimCode() {
        return simCode;
    }

    public int getSimType() {
        return simType;
    }

    public long getSimcardAmount() {
        return simcardAmount;
    }
}
