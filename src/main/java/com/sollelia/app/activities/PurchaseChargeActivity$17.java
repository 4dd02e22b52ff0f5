package com.sollelia.app.activities;

import android.view.View;

import com.sollelia.app.utilities.Tools;

class PurchaseChargeActivity$17 implements Runnable {
    final PurchaseChargeActivity this$0;

    PurchaseChargeActivity$17(PurchaseChargeActivity chargeActivity) {
        this.this$0 = chargeActivity;
    }

    /**
     * Runs after the number changes. Sets all four sheets to state 4, then reloads products only
     * when the number has 11 characters and its operator differs from beforeOpCode. beforeOpCode
     * is not updated here.
     */
    public void run() {
        this.this$0.bottomSheetBehaviorChargeListbehavior.setState(4);
        this.this$0.bottomSheetBehaviorChargeselectedbehavior.setState(4);
        this.this$0.bottomSheetCustomChargeTypebehavior.setState(4);
        this.this$0.bottomSheetBehaviorChargeTypebehavior.setState(4);
        this.this$0.afterOpCode = Tools.getOperatorType(this.this$0.mobileNumberEditable.toString());
        if (this.this$0.mobileNumberEditable.toString().length() == 11 && this.this$0.beforeOpCode != this.this$0.afterOpCode) {
            // Branches on the afterOpCode just computed. An empty cached list
            // starts a server inquiry and returns early; otherwise the cached list is redrawn.
            // Codes other than 1, 2, 3 and 5 do nothing.
            if (this.this$0.afterOpCode == 1) {
                if (this.this$0.mciProducts.isEmpty()) {
                    this.this$0.operatorCode = 1;
                    this.this$0.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.this$0.inquiryChargeProducts();
                    return;
                }
                this.this$0.operatorCode = 1;
                this.this$0.refreshPage(this.this$0.mciProducts, this.this$0.operatorCode);
            } else if (this.this$0.afterOpCode == 2) {
                if (this.this$0.mtnProducts.isEmpty()) {
                    this.this$0.operatorCode = 2;
                    this.this$0.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.this$0.inquiryChargeProducts();
                    return;
                }
                this.this$0.operatorCode = 2;
                this.this$0.refreshPage(this.this$0.mtnProducts, this.this$0.operatorCode);
            } else if (this.this$0.afterOpCode == 3) {
                if (this.this$0.rightelProducts.isEmpty()) {
                    this.this$0.operatorCode = 3;
                    this.this$0.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.this$0.inquiryChargeProducts();
                    return;
                }
                this.this$0.operatorCode = 3;
                this.this$0.refreshPage(this.this$0.rightelProducts, this.this$0.operatorCode);
            } else if (this.this$0.afterOpCode == 5) {
                if (this.this$0.shatelProducts.isEmpty()) {
                    this.this$0.operatorCode = 5;
                    this.this$0.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.this$0.inquiryChargeProducts();
                    return;
                }
                this.this$0.operatorCode = 5;
                this.this$0.refreshPage(this.this$0.shatelProducts, this.this$0.operatorCode);
            }
        }
    }
}
