package com.sollelia.app.activities;

import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.BillIdModel;
import com.sollelia.app.utilities.Tools;

class PurchaseChargeActivity$22$2$2 implements DataCallback {
    final PurchaseChargeActivity$22$2 this$1;
    final String val$index;

    PurchaseChargeActivity$22$2$2(PurchaseChargeActivity$22$2 this$1, String str) {
        this.this$1 = this$1;
        this.val$index = str;
    }

    /**
     * response is the title typed in the dialog. It is sent with action "u" for the entry at
     * val$index in the unfiltered list, then the keyboard is dismissed.
     */
    public void onDataInserted(String response) {
        this.this$1.this$0.this$0.deletAndUpdateBillQuiry("u", ((BillIdModel) this.this$1.val$list.get(Integer.parseInt(this.val$index))).getId(), response);
        PurchaseChargeActivity.etCellNumber.clearFocus();
        Tools.hideSoftKeyboard(this.this$1.this$0.this$0);
    }
}
