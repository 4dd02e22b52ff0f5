package com.sollelia.app.activities;

class PurchaseChargeActivity$7 implements Runnable {
    final PurchaseChargeActivity this$0;

    PurchaseChargeActivity$7(PurchaseChargeActivity chargeActivity) {
        this.this$0 = chargeActivity;
    }

    public void run() {
        // Only moves the charge type sheet to state 3.
        this.this$0.bottomSheetBehaviorChargeTypebehavior.setState(3);
    }
}
