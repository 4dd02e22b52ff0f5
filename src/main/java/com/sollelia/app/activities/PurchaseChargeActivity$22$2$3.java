package com.sollelia.app.activities;

import android.content.Intent;

import com.sollelia.app.bizlayer.DataCallback;

class PurchaseChargeActivity$22$2$3 implements DataCallback {
    final PurchaseChargeActivity$22$2 this$1;

    PurchaseChargeActivity$22$2$3(PurchaseChargeActivity$22$2 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Second dialog callback. Starts a new PurchaseChargeActivity; this one is not finished here.
     */
    public void onDataInserted(String s) {
        this.this$1.this$0.this$0.startActivity(new Intent(this.this$1.this$0.this$0, PurchaseChargeActivity.class));
    }
}
