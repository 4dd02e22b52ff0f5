package com.sollelia.app.activities;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class CustomChargeResetTask implements Runnable {
    final PurchaseChargeActivity activity;

    CustomChargeResetTask(PurchaseChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    public void run() {
        // The title is reset only when every checked sheet is collapsed. The custom amount input
        // is cleared in all cases.
        if (this.activity.bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && this.activity.bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && this.activity.bottomSheetBehaviorChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && this.activity.bottomSheetBehaviorChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            this.activity.txtCostumTitle.setText("شارژ دلخواه");
        }
        this.activity.customChargeInput.setText("");
    }
}
