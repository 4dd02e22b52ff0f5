package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text field, drawn in the app's font (see KarenTextView). It is a
 * KarenAutoCompleteTextView (an EditText that can also offer suggestions), because one layout field
 * (activity_bill_payment's bill_id_field) is read as a KarenEditText by BillPaymentActivity and as a
 * KarenAutoCompleteTextView by CarPenaltyBillPaymentActivity.
 */
public class KarenEditText extends KarenAutoCompleteTextView {

    public KarenEditText(Context context) {
        super(context);
        KarenTextView.applyFont(this);
    }

    public KarenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        KarenTextView.applyFont(this);
    }
}
