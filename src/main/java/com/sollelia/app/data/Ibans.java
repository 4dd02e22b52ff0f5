/*
 * Pairs an IBAN string, held in the field named ibans, with a description; both are set in the
 * constructor and can be replaced through setters.
 */
package com.sollelia.app.data;

public class Ibans {
    private String ibans;
    private String description;

    public Ibans(String ibans, String description) {
        this.ibans = ibans;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getIbans() {
        return ibans;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIbans(String ibans) {
        this.ibans = ibans;
    }
}
