/*
 * Shows a list of help entries through a HelpAdapter inside a borderless dialog. The dialog closes
 * from its close icon, the back key or a touch outside. The list given to the constructor is
 * handed to the adapter in onCreate.
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.sollelia.app.R;
import com.sollelia.app.adapters.HelpAdapter;
import com.sollelia.app.data.HelpItem;

import java.util.ArrayList;

public class HelpDialog extends Dialog {

    private ImageView closeButton;
    private Context context;
    private ListView helpList;
    private HelpAdapter helpAdapter;
    private ArrayList<HelpItem> helps;

    public HelpDialog(@NonNull Context context, ArrayList<HelpItem> helps) {
        super(context);
        this.context = context;
        this.helps = helps;
    }

    /**
     * Unlike the other dialogs in this package, back dismisses this one.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_help);
        setCanceledOnTouchOutside(true);
        closeButton = findViewById(R.id.close_icon);
        closeButton.setOnClickListener(view -> dismiss());
        helpList = findViewById(R.id.help_list);
        // The adapter is created here, so changes made to the list before the dialog is first
        // shown are included.
        helpAdapter = new HelpAdapter(context, helps);
        helpList.setAdapter(helpAdapter);
    }
}
