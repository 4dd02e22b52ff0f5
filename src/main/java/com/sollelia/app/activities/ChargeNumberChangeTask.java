/*
 * Reacts to a change of the typed mobile number on PurchaseChargeActivity by reading and writing
 * that activity's package-private fields directly. Each run collapses the charge sheets and works
 * out the operator of the current number again. When a full number belongs to a new operator, it
 * either shows that operator's cached products or asks the server for them.
 */
package com.sollelia.app.activities;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sollelia.app.utilities.Tools;

class ChargeNumberChangeTask implements Runnable {
    /**
     * Not owned by this task: every field it touches belongs to this activity, so the activity
     * must have its sheets, lists and views set up before the first run.
     */
    final PurchaseChargeActivity activity;

    ChargeNumberChangeTask(PurchaseChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    /**
     * Runs after the number changes. Sets all four sheets to collapsed, then reloads products only
     * when the number has 11 characters and its operator differs from beforeOpCode. beforeOpCode
     * is not updated here.
     */
    public void run() {
        this.activity.bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.activity.bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.activity.bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.activity.bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Recomputed on every run, even for an incomplete number. For example, a 10-character
        // number still updates afterOpCode here, but the length check below stops any reload.
        this.activity.afterOpCode = Tools.getOperatorType(this.activity.mobileNumberEditable.toString());
        if (this.activity.mobileNumberEditable.toString().length() == 11 && this.activity.beforeOpCode != this.activity.afterOpCode) {
            // Branches on the afterOpCode just computed. An empty cached list
            // starts a server inquiry and returns early; otherwise the cached list is redrawn.
            // Codes other than 1, 2, 3 and 5 do nothing.
            if (this.activity.afterOpCode == 1) {
                if (this.activity.mciProducts.isEmpty()) {
                    // operatorCode is set before the inquiry starts, to the same value the cached
                    // branch sets.
                    this.activity.operatorCode = 1;
                    // Only the inquiry path makes the card visible. On the cached path its
                    // visibility is left as it was.
                    this.activity.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.activity.inquiryChargeProducts();
                    return;
                }
                this.activity.operatorCode = 1;
                this.activity.refreshPage(this.activity.mciProducts, this.activity.operatorCode);
            } else if (this.activity.afterOpCode == 2) {
                if (this.activity.mtnProducts.isEmpty()) {
                    this.activity.operatorCode = 2;
                    this.activity.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.activity.inquiryChargeProducts();
                    return;
                }
                this.activity.operatorCode = 2;
                this.activity.refreshPage(this.activity.mtnProducts, this.activity.operatorCode);
            } else if (this.activity.afterOpCode == 3) {
                if (this.activity.rightelProducts.isEmpty()) {
                    this.activity.operatorCode = 3;
                    this.activity.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.activity.inquiryChargeProducts();
                    return;
                }
                this.activity.operatorCode = 3;
                this.activity.refreshPage(this.activity.rightelProducts, this.activity.operatorCode);
            } else if (this.activity.afterOpCode == 5) {
                if (this.activity.shatelProducts.isEmpty()) {
                    this.activity.operatorCode = 5;
                    this.activity.crdChooseCharge.setVisibility(View.VISIBLE);
                    this.activity.inquiryChargeProducts();
                    return;
                }
                this.activity.operatorCode = 5;
                this.activity.refreshPage(this.activity.shatelProducts, this.activity.operatorCode);
            }
        }
    }
}
