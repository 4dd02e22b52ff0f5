/*
 * Shows stored messages in a ListView and lets the user open, delete or multi-select them. The
 * list it is given is reversed in place. Tapping a row outside multi-select marks the stored
 * record through LitePal, reports the row to the DatasCallback and opens a one-page pager dialog
 * on that record. Selection lives in the static multiSelectEnabled and isSelected fields and in
 * MessageListActivity.selectedItemIds. That string holds ids, each followed by a dash, and both
 * MessageListActivity and this adapter write it. Confirming a delete hands the message id to the
 * CurentPositionVPager.
 */
package com.sollelia.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollelia.app.R;
import com.sollelia.app.activities.MessageListActivity;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.CurentPositionVPager;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<NewMassageModel> notifItems;
    private DatasCallback dataCallback;
    /**
     * The record loaded on the last tap. showViewPagerDialog reads it, so it must be assigned
     * before that call.
     */
    private NewMassageModel newMassageModel1;
    /**
     * Backing list for the dialog's pager. It is reused on every open.
     */
    private ArrayList<NewMassageModel>newMassageModels=new ArrayList<>();
    /**
     * Static, so that the screen can reach them: it clears them when it opens, and each adapter
     * sizes the selection to its own list.
     */
    public static boolean multiSelectEnabled;
    public static boolean[] isSelected;
    CurentPositionVPager curentPositionVPager;

    public MessageAdapter(Context context, List<NewMassageModel> notifItems, DatasCallback dataCallBack, CurentPositionVPager curentPositionVPager) {
        this.context = context;
        this.notifItems = notifItems;
        this.dataCallback = dataCallBack;
        this.curentPositionVPager=curentPositionVPager;
        // Sized before the reverse, which keeps the length, so index i flags the row shown at
        // position i.
        isSelected = new boolean[notifItems.size()];
        // Reverses the caller's own list object, not a copy, so the caller sees the new order too
        // and the last item given is shown first.
        Collections.reverse(notifItems);
    }

    private void showViewPagerDialog() {
        Dialog dialog = new Dialog(context);
        // A transparent window background lets the layout's own shape show through the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_view_pager);
        Button btnCloseD = dialog.findViewById(R.id.btnCloseD);
        Button btnNextD = dialog.findViewById(R.id.btnNextD);
        // The next button is hidden, so the single page can be left only by closing.
        btnNextD.setVisibility(View.GONE);
        ViewPager viewPagerD = (ViewPager) dialog.findViewById(R.id.viewpagerDialog);
        btnCloseD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnNextD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPagerD.setCurrentItem(viewPagerD.getCurrentItem() + 1);

            }
        });
        // The list is a field and is cleared before each open, so the pager shows only the
        // message just opened.
        newMassageModels.clear();
        newMassageModels.add(newMassageModel1);
        ViewPagerAdapterdialog2 viewPagerAdapterdialog2 = new ViewPagerAdapterdialog2(context, newMassageModels);
        viewPagerD.setAdapter(viewPagerAdapterdialog2);
        dialog.show();
    }

    @Override
    public int getCount() {
        return notifItems.size();
    }

    @Override
    public Object getItem(int position) {
        return notifItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to the row's item. That is the position
        // unless an earlier item is equal to it.
        return notifItems.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Cleared when the screen leaves multi-select, until its new adapter sizes it again.
        if (isSelected == null)
            isSelected = new boolean[notifItems.size()];

        final NewMassageModel notificationItem = notifItems.get(position);
        // A new row view is inflated on every call whenever the inflater is found, so convertView
        // is not reused and each row gets a fresh holder and fresh listeners.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            convertView = inflater.inflate(R.layout.notification_item, parent, false);
        }
        ViewHolder holder = new ViewHolder();
        // Selected rows are marked as TransactionAdapter marks them.
        convertView.setBackgroundResource(isSelected[position] ? R.drawable.selected_rounded_trsansulant : R.drawable.rounded_trsansulant);

        holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.massage_container);
        holder.titleContent = (TextView) convertView.findViewById(R.id.massage_title_txt);
        holder.description = (TextView) convertView.findViewById(R.id.massage_description_txt);
        holder.tvDate = (TextView) convertView.findViewById(R.id.massage_date);
        holder.tvUrl = (TextView) convertView.findViewById(R.id.massage_url);
        holder.imgDeleteMassage = (ImageView) convertView.findViewById(R.id.imgDeleteMassage);
        // Deleting only opens a confirmation dialog. Its confirm action passes the message id to
        // curentPositionVPager, when one was given.
        holder.imgDeleteMassage.setOnClickListener(v -> {
            Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "آیا از حذف این پیام اطمینان دارید؟",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curentPositionVPager!=null)
                        curentPositionVPager.getcurentPosition(notificationItem.getId());
                }
            }, 1,null));
        });

        try {
            Spanned spanned;
            // Each ';' in the body becomes a line break before HTML parsing, so "a;b" shows as two
            // lines. From API 24 the flags overload is used, and the one-argument form before
            // that. If anything here throws, the views keep their layout text; a failing body also
            // skips the title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                spanned = Html.fromHtml(notificationItem.getBody().replace(";", "<br>"), Html.FROM_HTML_MODE_LEGACY);
            else
                spanned = Html.fromHtml(notificationItem.getBody().replace(";", "<br>"));

            holder.titleContent.setText(notificationItem.getTitle());

            holder.description.setText(spanned);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expiry dates are parsed as yyyy-MM-dd with an English locale, so parsing does not follow
        // the device locale. A text that fails to parse leaves the date blank.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date date = sdf.parse(notificationItem.getExpDate());
            holder.tvDate.setText(Tools.calcDateFarsi2(date));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tvDate.setText("");
        }

        // In multi-select mode a tap toggles the selection. Deselecting removes the whole id between
        // its dashes (or at the start), so unselecting 2 turns "-12-2-" into "-12-".
        convertView.setOnClickListener(v -> {
            if (multiSelectEnabled) {

                if (isSelected[position]) {
                    isSelected[position] = false;
                    v.setBackgroundResource(R.drawable.rounded_trsansulant);
                    MessageListActivity.selectedItemIds = MessageListActivity.selectedItemIds.replaceAll("(^|-)" + notifItems.get(position).getId() + "-", "$1");
                } else {
                    isSelected[position] = true;
                    v.setBackgroundResource(R.drawable.selected_rounded_trsansulant);
                    MessageListActivity.selectedItemIds = MessageListActivity.selectedItemIds + notifItems.get(position).getId() + "-";
                }

            } else {
                // Outside multi-select, a tap reloads the record by id, sets readed to 0 and saves
                // it, then sets the same flag on the in-memory item so the row agrees with the
                // database. The callback gets the row position as a string before the dialog opens
                // on newMassageModel1.
                newMassageModel1 = LitePal.where("id = ?", String.valueOf(notifItems.get(position).getId())).findFirst(NewMassageModel.class);
                newMassageModel1.setReaded(0);
                newMassageModel1.save();
                notifItems.get(position).setReaded(0);
                dataCallback.onDataInserted(String.valueOf(position));
                showViewPagerDialog();

            }

        });
        // A long press only starts multi-select and selects this row, as in TransactionAdapter.
        convertView.setOnLongClickListener(v -> {
            if (!multiSelectEnabled) {
                // Shows the screen's shared action buttons and appends the id as a tap does, e.g.
                // "" becomes "7-".
                MessageListActivity.buttonsContainer.setVisibility(View.VISIBLE);
                multiSelectEnabled = true;
                isSelected[position] = true;
                v.setBackgroundResource(R.drawable.selected_rounded_trsansulant);
                MessageListActivity.selectedItemIds += notifItems.get(position).getId() + "-";
            }
            // Returning true consumes the press, so the click listener does not also toggle the
            // row just selected.
            return true;
        });
        // The link title is set only when the message has a URL, and the link view is hidden in
        // every case.
        if (!TextUtils.isEmpty(notificationItem.getUrl()))
        holder.tvUrl.setText(notificationItem.getLinkTitle());
        holder.tvUrl.setVisibility(View.GONE);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per row, or 1 when the list is empty, since ListView rejects a
        // count below 1.
        if (getCount() != 0)
            return getCount();
        return 1;
    }

    /**
     * Holds one row's views. It is stored as the row's tag, but each getView call builds a new
     * one.
     */
    private static class ViewHolder {
        private LinearLayout itemBackground;
        private TextView description, titleContent,tvDate, tvUrl;
        public ImageView imgDeleteMassage;
    }
}
