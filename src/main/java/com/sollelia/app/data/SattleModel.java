/*
 * Holds a Gson-parsed summary made of queue and day counts, a settle total and a list of
 * TransactionsSattleModels, all exposed through getters and setters.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SattleModel {

    /**
     * The counts and the total are kept as the Strings received, so nothing here parses or checks
     * them.
     */
    @SerializedName("InQueue")
    @Expose
    String inQueue;

    @SerializedName("TotalDays")
    @Expose
    String totalDays;

    /**
     * The JSON key "Transactions" fills transactions, which getTransactionsSattleModels and
     * setTransactionsSattleModels access. It stays null if the key is missing.
     */
    @SerializedName("Transactions")
    @Expose
    ArrayList<TransactionsSattleModels> transactions;

    @SerializedName("TotalSettles")
    @Expose
    String totalSettles;

    public String getInQueue() {
        return inQueue;
    }

    public String getTotalDays() {
        return totalDays;
    }

    public String getTotalSettles() {
        return totalSettles;
    }

    public ArrayList<TransactionsSattleModels> getTransactionsSattleModels() {
        return transactions;
    }

    public void setInQueue(String inQueue) {
        this.inQueue = inQueue;
    }

    public void setTotalDays(String totalDays) {
        this.totalDays = totalDays;
    }

    public void setTotalSettles(String totalSettles) {
        this.totalSettles = totalSettles;
    }

    public void setTransactionsSattleModels(ArrayList<TransactionsSattleModels> transactions) {
        this.transactions = transactions;
    }
}
