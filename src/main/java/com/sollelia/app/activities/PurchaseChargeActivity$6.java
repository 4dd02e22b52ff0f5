package com.sollelia.app.activities;

class PurchaseChargeActivity$6 implements Runnable {
    final PurchaseChargeActivity this$0;

    PurchaseChargeActivity$6(PurchaseChargeActivity chargeActivity) {
        this.this$0 = chargeActivity;
    }

    public void run() {
        // The title is reset only when every checked sheet is in state 4. The custom amount input
        // is cleared in all cases.
        if (this.this$0.bottomSheetCustomChargeTypebehavior.getState() == 4 && this.this$0.bottomSheetBehaviorChargeselectedbehavior.getState() == 4 && this.this$0.bottomSheetBehaviorChargeTypebehavior.getState() == 4 && this.this$0.bottomSheetBehaviorChargeTypebehavior.getState() == 4) {
            this.this$0.txtCostumTitle.setText("شارژ دلخواه");
        }
        this.this$0.customChargeInput.setText("");
    }
}
