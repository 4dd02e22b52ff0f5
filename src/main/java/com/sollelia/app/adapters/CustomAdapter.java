/*
 * Backs a ListView with RowItem entries, each shown as an icon and a title, using a tag-cached
 * holder so reused rows skip the findViewById lookups. It also holds a private echo routine that
 * starts a MasoudService request for app start info with an empty JSON body. On a successful or
 * failed response, echo copies the "balance" field of the response's extra data into
 * Statics.myBalance.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.RowItem;
import com.sollelia.app.data.Statics;

import java.util.List;

import org.json.JSONObject;

public class CustomAdapter extends BaseAdapter {

    Context context;
    List<RowItem> items;

    public CustomAdapter(Context context, List<RowItem> items) {
        this.context = context;
        this.items = items;

    }

    @SuppressLint("StaticFieldLeak")
    private void echo() {

        // The request is built with the transaction MTI and the app-start-info code from Statics;
        // launch() starts it, and the overrides below handle each outcome.
        MasoudService masoudService = new MasoudService(context,
                Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE,
                new JSONObject(), new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // optString returns an empty string when the balance key is missing; any
                // exception, such as null extra data, is caught and leaves myBalance unchanged.
                try {
                    Statics.myBalance = responseObject.getExtraData().optString("balance");
                } catch (Exception ex) {
                }
            }

            @Override
            public void jobsWhenResultIsNull(String s) {

            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    Statics.myBalance = responseObject.getExtraData().optString("balance");
                } catch (Exception ex) {
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
            }
        });
        masoudService.launch();
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so items equal under equals share the id of the
        // earliest one; for distinct items the id equals the position.
        return items.indexOf(getItem(position));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only new rows create a holder and store it as the tag; reused rows read it back from
        // that tag.
        if (convertView == null) {
            // With a null root, the layout_ attributes on list_item's root are not turned into
            // layout params here, so the ListView applies its defaults.
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // bind on every call so recycled rows show the current item
        RowItem rowItem = items.get(position);

        holder.icon.setImageResource(rowItem.getIcon());
        holder.title.setText(rowItem.getTitle());

        return convertView;
    }

}
