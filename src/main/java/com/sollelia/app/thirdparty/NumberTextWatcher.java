package com.sollelia.app.thirdparty;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollelia.app.utilities.Tools;

/**
 * Groups the digits of an amount field in threes as the user types (1234567 shows as 1,234,567).
 * Tools.convertToNumber turns the text back into plain digits.
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String grouped = Tools.formatPriceToFarsi(Tools.convertToNumber(s.toString()));
        if (grouped.equals(s.toString()))
            return;
        // The cursor keeps its distance from the end of the text.
        int fromEnd = s.length() - editText.getSelectionEnd();
        editText.removeTextChangedListener(this);
        editText.setText(grouped);
        editText.setSelection(Math.max(0, Math.min(grouped.length(), grouped.length() - fromEnd)));
        editText.addTextChangedListener(this);
    }
}
