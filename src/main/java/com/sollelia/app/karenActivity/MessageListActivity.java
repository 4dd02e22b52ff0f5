/*
 * Shows the messages stored in LitePal as a list and lets the user delete them one at a time,
 * several at once or all together. updateList reads every row on a background thread, keeps the
 * rows that pass the type and expiry checks, and then installs a new MessageAdapter on the UI
 * thread. Deletion can come from three places: the adapter's dataCallback, the static
 * selectedItemIds string in multi-select mode, or the delete-all dialog followed by recreate().
 * Multi-select state is held in static fields (selectedItemIds, buttonsContainer,
 * MessageAdapter.multiSelectEnabled and isSelected) that getRidOfMultiSelectedMode resets
 * together.
 */
package com.sollelia.app.karenActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.MessageAdapter;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.CurentPositionVPager;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.litepal.LitePal;

@SuppressWarnings("ALL")
public class MessageListActivity extends CSActivity implements CurentPositionVPager {
    private ListView notificationListView;
    private MessageAdapter notifAdapter;
    private List<NewMassageModel> shownMessages;
    /**
     * Ids joined by "-", for example "-3-7", which deleteSelectedNotifications splits into 3 and
     * 7; StringTokenizer skips empty tokens, so "-" and "" both mean no ids.
     */
    public static String selectedItemIds = "-";
    /**
     * Static, so onDestroy clears it only when it still points at this instance's own view.
     */
    public static LinearLayout buttonsContainer;
    public static int selectedIndex = -1;
    MessageListActivity me1;
    public CurentPositionVPager curentPositionVPager;
    /**
     * Reassigned by updateList to every stored row; the delete callback also removes entries from
     * it.
     */
    private  static  List<NewMassageModel> messages;
    private ImageView imgDeletAll;
    private Toolbar toolbar;
    private Button deleteSelectedNotifications;
    private Button ignoreDeletingButton;
    private ImageView backIcon;
    private TextView tvNoMore;

    private DatasCallback dataCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me1 = this;
        curentPositionVPager =this;
        Statics.setRunningActivity(MessageListActivity.this);
        setContentView(R.layout.activity_message_list);
   ToolbarMenu();

        // strings[0] is a position in shownMessages; with ["2","delete"] the third shown entry is
        // removed, and any other call only refreshes the adapter.
        dataCallback = (String[] strings) -> {
            int position = Integer.parseInt(strings[0]);

            if (strings.length > 1 && strings[1].equals("delete")) {
                // The shown entry is removed by list position, and that entry's own row is
                // deleted from LitePal.
                NewMassageModel item = shownMessages.remove(position);
                // This is the same object that sits in messages, because temp is built from
                // messages' own elements.
                messages.remove(item);
                LitePal.delete(NewMassageModel.class, item.getId());
            }

            notifAdapter.notifyDataSetChanged();
        };

        RelativeLayout rlshowProfileContainer = (RelativeLayout) findViewById(R.id.rl_show_profile);

        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        notificationListView = (ListView) findViewById(R.id.act_shop_report_recyclerview);
        rlshowProfileContainer.setBackgroundResource(R.drawable.shop_background_upper);
        buttonsContainer = (LinearLayout) findViewById(R.id.buttons_container);
        deleteSelectedNotifications = (Button) findViewById(R.id.delete_transactions_button);
        ignoreDeletingButton = (Button) findViewById(R.id.ignore_delete_button);

        ignoreDeletingButton = (Button) findViewById(R.id.ignore_delete_button);
        tvNoMore = findViewById(R.id.act_msg_nomore);

        imgDeletAll = findViewById(R.id.imgDeleteAll);
        imgDeletAll.setVisibility(View.VISIBLE);
        // On confirm, every row is deleted and the activity is recreated so that onCreate reloads
        // an empty list.
        imgDeletAll.setOnClickListener(view ->
                Tools.displaySafeDialog(MessageListActivity.this, new AnnounceDialog(MessageListActivity.this,"آیا از حذف نمام پیام ها اطمینان دارید؟", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LitePal.deleteAll(NewMassageModel.class);
                        me1.recreate();

                    }
                }, 1, null)));

        updateList(this);

        deleteSelectedNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedNotifications();
                // Deletion reads selectedItemIds first; leaving multi-select mode afterwards then
                // hides the buttons.
                getRidOfMultiSelectedMode();
            }
        });

        // Leaves multi-select mode without deleting anything and reloads the list from the
        // database.
        ignoreDeletingButton.setOnClickListener(view -> {
            getRidOfMultiSelectedMode();
            updateList(this);
            MessageListActivity.selectedItemIds = "";
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows one second after resume; notifAdapter is null until updateList has
        // found at least one row to show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notifAdapter != null)
                    notifAdapter.notifyDataSetChanged();
            }
        }, 1000);
}

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static field, so only this instance's own
        // view is cleared.
        if (buttonsContainer == findViewById(R.id.buttons_container))
            buttonsContainer = null;
        super.onDestroy();
    }

    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_MESSAGE_TITLE), getString(R.string.KH_MESSAGE_BODY), R.drawable.icon_message));

    }


    /**
     * Each token is parsed as an int and deleted both through DatabaseManager.dbh and from
     * LitePal; a non-numeric token throws NumberFormatException.
     */
    private void deleteSelectedNotifications() {
        StringTokenizer st = new StringTokenizer(selectedItemIds, "-");

        while (st.hasMoreElements()) {
            int itemId = Integer.parseInt(st.nextElement() + "");
            DatabaseManager.dbh.deleteFromNotifications(itemId);
            LitePal.delete(NewMassageModel.class, itemId);
        }

        updateList(this);

        selectedItemIds = "-";
    }


    /**
     * Needs buttonsContainer to be non-null, which holds from onCreate until onDestroy.
     */
    private void getRidOfMultiSelectedMode() {
        MessageAdapter.multiSelectEnabled = false;
        MessageAdapter.isSelected = null;
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * The database read runs off the UI thread, and every view change is posted back with
     * runOnUiThread.
     */
    private void updateList(Context context) {
        new Thread(() -> {
            final ArrayList<NewMassageModel> temp = new ArrayList<>();

            runOnUiThread(() -> notificationListView.setVisibility(View.GONE));
            messages = LitePal.findAll(NewMassageModel.class);
            if (messages != null && messages.size() > 0) {
               for(int i = 0; i< messages.size(); i++){
                   NewMassageModel notficationModel1 = messages.get(i);

                   SimpleDateFormat formatterGregorian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                   int isgratter = 0;
                   try {
                       // The T separator is replaced by a space to match the pattern; if parsing
                       // fails, isgratter stays 0 and a type-1 message is dropped.
                       Date gregorianDate = formatterGregorian.parse(notficationModel1.getExpDate().replace("T", " "));
                       isgratter = Tools.compareDate(gregorianDate,new Date());
                   } catch (ParseException e) {
                       e.printStackTrace();
                   }
                   // Type 0 is always kept, type 1 only when Tools.compareDate returns 1, and any
                   // other type is dropped.
                   if (notficationModel1.getType() == 0)
                       temp.add(notficationModel1);
                    else if(notficationModel1.getType() == 1 && isgratter == 1){
                       temp.add(notficationModel1);

                    }

               }

            }else{
                // Shown only when the table is empty; if rows exist but all are filtered out, the
                // list stays hidden and this text is left as it was.
                runOnUiThread(() -> tvNoMore.setVisibility(View.VISIBLE));
            }

            runOnUiThread(() -> {
                // When nothing passed the filter, the old adapter and shownMessages stay in place
                // and the list remains GONE.
                if (temp.size() > 0) {
                    shownMessages = temp;
                    notifAdapter = new MessageAdapter(context, temp, dataCallback, curentPositionVPager);
                    notificationListView.setAdapter(notifAdapter);
                    notificationListView.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }

    @Override
    protected void attempt() {

    }
    @Override
    public void getcurentPosition(int position) {
            // Deletes the row whose id equals the value passed in, then recreates the activity to
            // reload the list.
            LitePal.delete(NewMassageModel.class, position);
        me1.recreate();
    }


    @Override
    public void onBackPressed() {
        // In multi-select mode, Back leaves that mode and reloads the list instead of closing the
        // screen.
        if (MessageAdapter.multiSelectEnabled) {
            getRidOfMultiSelectedMode();
            updateList(this);
            selectedItemIds = "";
        } else
            super.onBackPressed();

    }
}
