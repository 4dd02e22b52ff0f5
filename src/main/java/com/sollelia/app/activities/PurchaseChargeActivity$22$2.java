package com.sollelia.app.activities;

import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.utilities.Tools;

import java.util.List;

class PurchaseChargeActivity$22$2 implements DatasCallback {
    final PurchaseChargeActivity$22 this$0;
    final List val$list;

    PurchaseChargeActivity$22$2(PurchaseChargeActivity$22 this$0, List list) {
        this.this$0 = this$0;
        this.val$list = list;
    }

    /**
     * values holds [0] number, [1] operator code as an int string, [2] action and [3] list
     * position. Every action needs three entries, and delete and clickTitle need four. Unknown
     * actions are ignored.
     */
    public void onDataInserted(String... values) {
        if (values[2].equalsIgnoreCase("click")) {
            PurchaseChargeActivity.etCellNumber.setText(values[0]);
            this.this$0.this$0.operatorOnClickServer(Integer.parseInt(values[1]));
        } else if (values[2].equalsIgnoreCase("delete")) {
            Tools.displaySafeDialog(this.this$0.this$0, new AnnounceDialog(this.this$0.this$0, "آیا از حذف شماره تلفن همراه اطمینان دارید؟", new PurchaseChargeActivity$22$2$1(this, values), 1, null));
        } else if (values[2].equalsIgnoreCase("clickTitle")) {
            String index = values[3];
            Tools.displaySafeDialog(this.this$0.this$0, new InputDialog(this.this$0.this$0, "ویرایش عنوان تلفن همراه", 0, 0, false, new PurchaseChargeActivity$22$2$2(this, index), new PurchaseChargeActivity$22$2$3(this), "ثبت"));
        }
    }
}
