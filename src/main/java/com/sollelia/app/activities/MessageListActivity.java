/*
 * Shows the locally stored messages and lets the user delete one, a selection, or all of them. On
 * opening it cancels pending system notifications of stored type "2" and removes those rows.
 * updateList then reads every NewMassageModel from LitePal on a worker thread, keeps the ones to
 * be shown, and builds a MessageAdapter on the UI thread. Selection state lives in static fields
 * shared with MessageAdapter: multiSelectEnabled and isSelected on the adapter, and
 * selectedItemIds and buttonsContainer here. Deletes go through LitePal by id and reload the
 * screen by recreating the activity.
 */
package com.sollelia.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollelia.app.R;
import com.sollelia.app.adapters.MessageAdapter;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.CurentPositionVPager;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.litepal.LitePal;

public class MessageListActivity extends CSActivity implements CurentPositionVPager {

    private static ListView notificationListView;
    private static MessageAdapter notifAdapter;
    private static List<NewMassageModel> messages;
    private ImageView backIcon;
    private Toolbar toolbar;
    private DatasCallback dataCallback;
    private FloatingActionButton acDeleteFabRefresh;
    public static LinearLayout buttonsContainer;
    private Button deleteSelectedNotifications, ignoreDeletingButton;
    /**
     * Ids chosen in multi-select mode, joined with dashes, as in "-3-7-". Empty pieces are skipped
     * when the string is split, so both "-" and "" mean nothing is selected.
     */
    public static String selectedItemIds = "-";
    public static int selectedIndex = -1;
    private ArrayList<NewMassageModel> showingNewMessage = new ArrayList<>();
    public CurentPositionVPager curentPositionVPager;
    private MessageListActivity activity;
    private TextView tvNoMore;

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_MESSAGE_TITLE),
                getString(R.string.KH_MESSAGE_BODY), R.drawable.icon_message));
    }

    @Override
    protected void attempt() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        curentPositionVPager = this;

        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_transaction_inquiry);
        ToolbarMenu();

        // params[0] must be an integer, or parseInt throws. With a second value of "delete", that
        // number is deleted from LitePal by id and the screen is recreated to reload the list.
        // Any other call only refreshes the adapter.
        dataCallback = params -> {
            int positionToRemove = Integer.parseInt(params[0]);
            if (params.length > 1) {
                if (params[1].equals("delete")) {
                    LitePal.delete(NewMassageModel.class, positionToRemove);
                    recreate();
                }
            }
            notifAdapter.notifyDataSetChanged();
        };


        DbManager manager = new DbManager(MessageListActivity.this);
        List<Notification> notifications = manager.selectNotificationType("2");

        // Each stored type "2" notification is cancelled in the system tray by its id before its
        // rows are removed, so the tray and the table stay in step.
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);

        for (Notification notification : notifications) {
            managerCompat.cancel(notification.getId());
        }
        manager.deleteNotification("2");

        RelativeLayout rl_show_profile = findViewById(R.id.rl_show_profile);

        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);

        notificationListView = findViewById(R.id.act_shop_report_recyclerview);
        acDeleteFabRefresh = findViewById(R.id.ac_delete_fab_refresh);
        buttonsContainer = findViewById(R.id.buttons_container);
        deleteSelectedNotifications = findViewById(R.id.delete_transactions_button);
        ignoreDeletingButton = findViewById(R.id.ignore_delete_button);
        tvNoMore = findViewById(R.id.act_msg_nomore);
        acDeleteFabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnounceDialog areYouAgree = new AnnounceDialog(MessageListActivity.this,
                        "آیا از حذف تمامی پیام اطمینان دارید؟",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the table, then the list that updateList gave the
                                // adapter, and notifies the adapter so the rows disappear without
                                // a reload. The delete-all button is hidden because nothing is
                                // left.
                                LitePal.deleteAll(NewMassageModel.class);
                                showingNewMessage.clear();
                                notifAdapter.notifyDataSetChanged();
                                acDeleteFabRefresh.setVisibility(View.GONE);
                            }
                        }, 1, null);
                Tools.displaySafeDialog(MessageListActivity.this, areYouAgree);
            }
        });
        // Each visit starts with no selection, also after leaving by the toolbar's arrow while selecting.
        getRidOfMultiSelectedMode();
        selectedItemIds = "-";
        updateList(this);

        deleteSelectedNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedNotifications();
                getRidOfMultiSelectedMode();
            }
        });

        // Cancel leaves multi-select mode and reloads the list from LitePal with a new adapter.
        ignoreDeletingButton.setOnClickListener(view -> {
            getRidOfMultiSelectedMode();
            updateList(this);
            selectedItemIds = "";
        });

    }

    /**
     * Splits selectedItemIds on dashes, so "-3-7-" deletes ids 3 and 7 from both the notification
     * table and LitePal. A piece that is not a number makes parseInt throw NumberFormatException.
     */
    private void deleteSelectedNotifications() {
        StringTokenizer tokenizer = new StringTokenizer(selectedItemIds, "-");
        while (tokenizer.hasMoreElements()) {
            int id = Integer.parseInt((String) tokenizer.nextElement());
            DatabaseManager.dbh.deleteFromNotifications(id);
            Log.i("logID00", "" + selectedItemIds.replace("-", ""));
            LitePal.delete(NewMassageModel.class, id);
        }
        // Reloaded by recreating, as a single delete is: the shown adapter still holds the
        // deleted rows.
        recreate();
        // Resets the selection, so a later multi-select starts from nothing.
        selectedItemIds = "-";
    }

    /**
     * Leaves multi-select mode by resetting the adapter's static flags and hiding the delete and
     * cancel buttons. The list itself is not reloaded here.
     */
    private void getRidOfMultiSelectedMode() {
        MessageAdapter.multiSelectEnabled = false;
        MessageAdapter.isSelected = null;
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Loads messages off the UI thread and changes the views on the UI thread. Type 0 is
     * always shown. Type 1 is shown only while Tools.compareDate(expiry, now) returns 1.
     */
    private void updateList(final Context context) {
        // Kept hidden until a non-empty result arrives. With no messages it stays hidden and only
        // the empty-state text is shown.
        notificationListView.setVisibility(View.GONE);
        new Thread(() -> {
            messages = LitePal.findAll(NewMassageModel.class);
            // A new list, so the worker never changes the one the shown adapter reads.
            showingNewMessage = new ArrayList<>();
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    int compareDate = 0;
                    NewMassageModel message = messages.get(i);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date d1 = null;
                    try {
                        // The expiry text may use a "T" between date and time, which is turned
                        // into a space to fit the pattern. If parsing fails, the error is printed
                        // and compareDate stays 0, so a type 1 message is left out. Types other
                        // than 0 and 1 are never shown.
                        d1 = formatter.parse(message.getExpDate().replace("T", " "));
                        compareDate = Tools.compareDate(d1, new Date());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (message.getType() == 0
                            || (message.getType() == 1 && compareDate == 1)) {
                        showingNewMessage.add(message);
                    }
                }
            }
            // The empty-state text is posted to the UI thread before the block below, which does
            // nothing for an empty list.
            if (showingNewMessage.isEmpty()) {
                runOnUiThread(() -> tvNoMore.setVisibility(View.VISIBLE));
            }

            runOnUiThread(() -> {
                if (showingNewMessage.size() > 0) {
                    // A new adapter is made on each reload and given the freshly built list, the
                    // delete callback, and this activity as CurentPositionVPager.
                    notifAdapter = new MessageAdapter(context, showingNewMessage,
                            dataCallback, curentPositionVPager);
                    notificationListView.setAdapter(notifAdapter);
                    notificationListView.setVisibility(View.VISIBLE);
                    if (showingNewMessage.size() > 0) {
                        acDeleteFabRefresh.setVisibility(View.VISIBLE);
                    }
                }
            });
        }).start();
    }

    /**
     * The value is used as the LitePal id of the row to delete, then the activity is recreated to
     * reload the list.
     */
    @Override
    public void getcurentPosition(int pos) {
        LitePal.delete(NewMassageModel.class, pos);
        this.activity.recreate();
    }

    @Override
    public void onBackPressed() {
        // In multi-select mode, Back only leaves the mode and reloads the list; a second Back
        // leaves the screen.
        if (MessageAdapter.multiSelectEnabled) {
            getRidOfMultiSelectedMode();
            updateList(this);
            selectedItemIds = "";
        } else
            super.onBackPressed();
    }

}
