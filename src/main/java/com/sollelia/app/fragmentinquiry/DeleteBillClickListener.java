/*
 * Passed to the confirmation dialog built for a "d" row action; its click calls
 * deletAndUpdateBillQuiry with reqtype "d" and the bill id and title captured at construction.
 */
package com.sollelia.app.fragmentinquiry;

import android.view.View;

class DeleteBillClickListener implements View.OnClickListener{
    final WaterInqueryFragment fragment;
    final String billId;
    final String title;

    DeleteBillClickListener(WaterInqueryFragment fargment1, String billId, String title) {
        this.fragment = fargment1;
        this.billId = billId;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        fragment.deletAndUpdateBillQuiry("d",billId,title);
    }
}
