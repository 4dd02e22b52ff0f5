package com.sollelia.app.activities;

import android.view.View;

import com.sollelia.app.data.BillIdModel;

class PurchaseChargeActivity$22$2$1 implements View.OnClickListener {
    final PurchaseChargeActivity$22$2 this$1;
    final String[] val$values;

    PurchaseChargeActivity$22$2$1(PurchaseChargeActivity$22$2 this$1, String[] strArr) {
        this.this$1 = this$1;
        this.val$values = strArr;
    }

    /**
     * Runs when deletion is confirmed. values[3] must parse as an int position in val$list, the
     * unfiltered favorites list, or parseInt throws.
     */
    public void onClick(View v) {
        this.this$1.this$0.this$0.deletAndUpdateBillQuiry("d", ((BillIdModel) this.this$1.val$list.get(Integer.parseInt(this.val$values[3]))).getId(), ((BillIdModel) this.this$1.val$list.get(Integer.parseInt(this.val$values[3]))).getTitle());
    }
}
