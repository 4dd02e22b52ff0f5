/*
 * Keeps IBAN entries in an in-memory list shown in a RecyclerView, fed by an input pair for number
 * and description. The add button validates the number before appending it. Item actions from
 * IbansAdapter come back through positionCallBack as an index and an action string. After each
 * change, onResume is called directly to rebuild the adapter, since nothing observes the list
 * itself.
 */
package com.sollelia.app.karenActivity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.Ibans;
import com.sollelia.app.karenAdapters.IbansAdapter;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenButton;

import java.util.ArrayList;

public class IbanActivity extends CSActivity {
    private ArrayList<Ibans> ibans;
    private IbansAdapter ibansAdapter;
    private RecyclerView recyclerView;
    private EditText etIbans, etDescription;
    private KarenButton btnAddIbans;
    private DatasCallback positionCallBack;
    private int itemPostion;


    @Override
    protected void attempt() {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iban);
        init();

    }

    private void init() {
        // position[0] must parse as an int index into ibans, and position[1] names the action. Any
        // other action string is ignored.
        positionCallBack = position -> {
            itemPostion = Integer.parseInt(position[0]);
            switch (position[1]) {
                case "edit":
                    // the edited item is moved back into the input fields, then removed from the list
                    etIbans.setText(ibans.get(itemPostion).getIbans());
                    etDescription.setText(ibans.get(itemPostion).getDescription());
                case "delete":
                    ibans.remove(ibans.get(itemPostion));
                    onResume();
                    break;

            }

        };

        etIbans = findViewById(R.id.act_account_et_ibans);

        etDescription = findViewById(R.id.act_account_et_description);

        btnAddIbans = findViewById(R.id.act_account_btn_add);

        recyclerView = findViewById(R.id.act_account_recyclerview);
        ibans = new ArrayList<>();
        ibansAdapter = new IbansAdapter(this, ibans, positionCallBack);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(ibansAdapter);

        btnAddIbans.setOnClickListener(view -> {

            boolean isAllValide = true;
            String errorMessage = "";

            // Upper-casing and trimming happen before every check, so a lowercase or space-padded
            // entry is checked and stored in normalized form. The description is kept exactly as
            // typed.
            String strIbans = etIbans.getText().toString().toUpperCase().trim();
            String strDescription = etDescription.getText().toString();

            // Checks run in order and stop at the first failure: exact length 26, then the Tools
            // check, then duplicates. Only that first message is set as the error on the IBAN
            // field.
            if (strIbans.length() != 26) {
                errorMessage = "شماره شبای وارد شده اشتباه می باشد.(26 رقم)";
                isAllValide = false;

            } else if (!Tools.getIbanIdValidat(strIbans)) {
                errorMessage = "شماره شبای وارد شده اشتباه می باشد.";
                isAllValide = false;

            } else if (!repeatedIbans(strIbans)) {
                errorMessage = "شماره شبای وارد شده تکراری می باشد.";
                isAllValide = false;
            }


            if (isAllValide) {
                Ibans ibans1 = new Ibans(strIbans, strDescription);
                ibans.add(ibans1);
                etIbans.getText().clear();
                etDescription.getText().clear();
                onResume();

            } else {
                etIbans.setError(errorMessage);

            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is built on every resume, including the manual calls after add, edit and
        // delete, so the view follows the current ibans list.
        ibansAdapter = new IbansAdapter(this, ibans, positionCallBack);
        recyclerView.setAdapter(ibansAdapter);
    }

    /**
     * Returns true when no stored entry has an equal IBAN string, and false if any entry matches.
     * The loop always scans the whole list.
     */
    private boolean repeatedIbans(String ibans1) {
        boolean rep = true;
        for (int i = 0; i < ibans.size(); i++) {
            if (ibans1.equals(ibans.get(i).getIbans()))
                rep = false;
        }
        return rep;
    }
}
