/*
 * Shows a two-column grid of inquiry options, either bill services or car services, chosen by the
 * "list" extra, and turns a tapped option into a screen launch. onCreate builds the RowItem list
 * and clears the system notifications stored for that group. It then hands the list and the
 * callback to InquiryRecyclerAdapter2. The callback maps the tapped item's action key to a
 * BillInqueryByIdActivity launch with per-service extras, except "bill", which opens
 * BillPaymentActivity.
 */
package com.sollelia.app.karenActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.activities.BillInqueryByIdActivity;
import com.sollelia.app.activities.BillPaymentActivity;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.RowItem;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.karenAdapters.InquiryRecyclerAdapter2;

import java.util.ArrayList;
import java.util.List;

public class BillInqueryActivity extends CSActivity {

    TextView txtTitle;
    private ImageView backIcon;
    private Toolbar toolbar;
    InquiryRecyclerAdapter2 adapter;
    private String strAction;
    private String position;


    /**
     * Expects keyParameters[0] as the item position and keyParameters[1] as the action key. The
     * case labels match the keys given as the third RowItem argument in onCreate, and a key with
     * no case does nothing.
     */
    DatasCallback callback = new DatasCallback() {
        @Override
        public void onDataInserted(String... keyParameters) {
            position = keyParameters[0];
            strAction = keyParameters[1];

            switch (strAction) {

                case "water":
                    // For example, water sends position "1" with min 6 and max 13. The phone
                    // options use 11 and 11, and the car options below all use 8 and 9.
                    MFManager("1", "استعلام قبض آب", "شناسه قبض", "استعلام",6,13);

                    break;

                case "electricity":
                    MFManager("2", "استعلام قبض برق", "شناسه قبض", "استعلام",6,13);


                    break;
                case "gas":
                    MFManager("3", "استعلام قبض گاز", "شماره اشتراک", "استعلام",6,13);


                    break;
                case "bill":
                    // Bill payment takes no extras, so it skips MFManager.
                    Intent i = new Intent(BillInqueryActivity.this, BillPaymentActivity.class);
                    startActivity(i);
                    break;

                case "phone":
                    MFManager("4", "استعلام تلفن ثابت", "شماره تلفن","دریافت بدهی تلفن",11,11);

                    break;

                case "cell":
                    MFManager("5", "استعلام تلفن همراه", "شماره تلفن همراه","دریافت بدهی تلفن همراه",11,11);

                    break;
                case "violate":
                    MFManager("9", "استعلام خلافی خودرو", "\u06a9\u062f \u0628\u0627\u0631\u06a9\u062f \u06a9\u0627\u0631\u062a \u062e\u0648\u062f\u0631\u0648","دریافت خلافی خودرو",8,9);
                    break;
                case "traffic":
                    MFManager("10", "استعلام طرح ترافیک", "\u06a9\u062f \u0628\u0627\u0631\u06a9\u062f \u06a9\u0627\u0631\u062a \u0645\u0627\u0634\u06cc\u0646","استعلام",8,9);
                    break;
                case "highWay":
                    MFManager("11", "استعلام عوارض آزادراهی", "\u06a9\u062f \u0628\u0627\u0631\u06a9\u062f \u06a9\u0627\u0631\u062a \u0645\u0627\u0634\u06cc\u0646","استعلام",8,9);
                    break;
                case "park":
                    MFManager("12", "استعلام پارک حاشیه ای", "\u06a9\u062f \u0628\u0627\u0631\u06a9\u062f \u06a9\u0627\u0631\u062a \u0645\u0627\u0634\u06cc\u0646","استعلام",8,9);
                    break;

            }


        }
    };

    /**
     * Stores each argument as an extra under a fixed string key and starts
     * BillInqueryByIdActivity. The position parameter shadows the field of the same name, so the
     * literal code passed by the callback is sent, not the field set from keyParameters[0].
     */
    private void MFManager(String position, String title, String hintDescription,String inquiryType,int min,int max) {
        Intent billInquiryIntent = new Intent(this, BillInqueryByIdActivity.class);
        billInquiryIntent.putExtra("position",position);
        billInquiryIntent.putExtra("title", title);
        billInquiryIntent.putExtra("hintDescription", hintDescription);
        billInquiryIntent.putExtra("inquiryType", inquiryType);

        billInquiryIntent.putExtra("min", min);
        billInquiryIntent.putExtra("max", max);

        startActivity(billInquiryIntent);


    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquery_bills);
        ToolbarMenu();
        txtTitle = findViewById(R.id.txt_title);

        DbManager dbManager = new DbManager(this);
        RecyclerView billInquiryRecycler = findViewById(R.id.recycler_inquiery_bill);
        billInquiryRecycler.setHasFixedSize(true);
        // Two columns per row, so the six bill items fill three rows and the four car items fill
        // two.
        billInquiryRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        ArrayList<RowItem> rowItems = new ArrayList<>();
        // getExtras() and the "list" string must both be non-null or this throws. Any value other
        // than "bill" or "car" (case ignored) leaves rowItems empty, so the grid shows nothing.
        if (getIntent().getExtras().getString("list").equalsIgnoreCase("bill")) {
            txtTitle.setText("استعلام قبوض");

            rowItems.add(new RowItem("آب", R.drawable.ic_ab_withe_abi, "water"));
            rowItems.add(new RowItem("گاز", R.drawable.ic_gaz__withe_soorati, "gas"));
            rowItems.add(new RowItem("برق", R.drawable.ic_bargh_withe_soorati, "electricity"));
            rowItems.add(new RowItem("تلفن همراه", R.drawable.mobile_phone_abi, "cell"));
            rowItems.add(new RowItem("پرداخت قبض", R.drawable.ic_bill_pay_new, "bill"));
            rowItems.add(new RowItem("تلفن ثابت", R.drawable.ringing_phone_soorati, "phone"));

            // Type "5" notifications belong to the bill group. Their stored ids are read first so
            // each posted system notification can be cancelled before the rows are deleted;
            // deleting first would lose the ids.
            List<Notification> notifications = dbManager.selectNotificationType("5");

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            for (Notification notification1 : notifications) {
                notificationManager.cancel(notification1.getId());
            }

            dbManager.deleteNotification("5");


        } else if (getIntent().getExtras().getString("list").equalsIgnoreCase("car")) {
            txtTitle.setText("خدمات خودرو");

            rowItems.add(new RowItem("خلافی خودرو", R.drawable.ic_khodro_withe_abi, "violate"));
            rowItems.add(new RowItem("طرح ترافیک", R.drawable.ic_traffic, "traffic"));
            rowItems.add(new RowItem("عوارض آزادراهی", R.drawable.ic_highway, "highWay"));
            rowItems.add(new RowItem("پارک حاشیه ای", R.drawable.ic_park, "park"));


            // Same clearing sequence as the bill branch, for type "6" in the car group.
            List<Notification> notifications = dbManager.selectNotificationType("6");

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            for (Notification notification1 : notifications) {
                notificationManager.cancel(notification1.getId());
            }

            dbManager.deleteNotification("6");

        }
        // Built after the if/else so both branches share one adapter setup with the callback
        // above.
        adapter = new InquiryRecyclerAdapter2(this, rowItems, callback);

        billInquiryRecycler.setAdapter(adapter);


    }
}
