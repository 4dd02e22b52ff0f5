package com.sollelia.app.data;

import org.litepal.crud.LitePalSupport;

/**
 * A payment handed to the bank gateway in the browser, kept in a LitePal table until the app can
 * ask for its outcome: the reference number the server gave and what was bought ("bill",
 * "purchesCharge", "purches3G", "purchesSimCard"). MainMenuActivity, PurchaseChargeActivity and
 * ReceiptActivity look it up on return and delete it once answered.
 */
public class InquirySuccessPayModel extends LitePalSupport {

    private String refNo;
    private String type;

    public String getRefNo() {
        return refNo;
    }

    public String getType() {
        return type;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setType(String type) {
        this.type = type;
    }
}
