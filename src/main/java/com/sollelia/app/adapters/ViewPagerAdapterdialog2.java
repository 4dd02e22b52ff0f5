/*
 * Pages through a list of in-app messages. Each page shows a title, a body, an optional link and a
 * big image, and tapping the link opens its URL with an ACTION_VIEW intent. The constructor stores
 * itself in the static CurentPositionVPager field, so each new instance replaces the previous one
 * there. getcurentPosition, called with a page index, marks that message as seen in its LitePal
 * record. instantiateItem also writes the message id to MainMenuActivity.idVP and logs every
 * stored message as JSON.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sollelia.app.R;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.CurentPositionVPager;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.ShopModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ViewPagerAdapterdialog2 extends PagerAdapter  implements CurentPositionVPager {
    private Context context;

    private ArrayList<NewMassageModel> showingNewMessage;
    private LayoutInflater layoutInflater;
    private Integer[] images = {R.drawable.menu_bg_viewpager_profile_1,R.drawable.menu_bg_viewpager_profile_1,R.drawable.menu_bg_viewpager_profile_1};

    private CardView lnlCard;
    private TextView tvShowProfile;
    private TextView etFaName;
    private ImageView imgLogo;
    private TextView etPhone;
    private TextView tvPanelInfoAddress;
    private ImageView imgBigImagePager;
    private ShopModel shopModel;
    private TextView txtDesPager;
    private TextView txtTitlePager;
    private TextView txtlinkMassage;
    private DataCallback positionCallBack;

    private CurentPositionVPager curentPositionVPager;
    /**
     * Static handle to the most recently constructed adapter; the constructor assigns it.
     */
    public static ViewPagerAdapterdialog2 CurentPositionVPager;

    public ViewPagerAdapterdialog2(Context context, ArrayList<NewMassageModel> showingNewMessage) {
        CurentPositionVPager = this;

        this.context = context;
        this.showingNewMessage=showingNewMessage;
    }

    @Override
    public int getCount() {
        // The page count follows the message list; the images array plays no part in it.
        return showingNewMessage.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public void getcurentPosition(final int positionV) {

      List <NewMassageModel> collectionsAll= LitePal.findAll(NewMassageModel.class);
        NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // An out-of-range positionV throws here, before any record is changed.
        int id_notify=showingNewMessage.get(positionV).getId();
        // mark the shown message as seen
        NewMassageModel c=new NewMassageModel();
        // A new model with only showUser set is passed to update with the message id, so LitePal
        // changes just that field in the matching row.
        c.setShowUser(true);
        c.update(showingNewMessage.get(positionV).getId());


    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.adapter_show_masage, null);
        txtTitlePager = view.findViewById(R.id.txtTitlePager);
        txtDesPager = view.findViewById(R.id.txtDesPager);
        txtlinkMassage = view.findViewById(R.id.txtlinkMassage);
        imgBigImagePager = view.findViewById(R.id.imgBigImagePager);
       txtTitlePager.setText(showingNewMessage.get(position).getTitle());
       txtDesPager.setText(showingNewMessage.get(position).getBody());
        // An empty URL hides the link with INVISIBLE, which keeps its space in the layout so the
        // page height doesn't change.
        if (!showingNewMessage.get(position).getUrl().equals("")) {
            txtlinkMassage.setVisibility(View.VISIBLE);
            txtlinkMassage.setText(showingNewMessage.get(position).getLinkTitle());
        }
        else
        {
            txtlinkMassage.setVisibility(View.INVISIBLE);

        }
        imgBigImagePager.setVisibility(View.VISIBLE);
        // Without a big image, a bundled drawable is shown instead. Glide is bound to the
        // container's context.
        if (!TextUtils.isEmpty(showingNewMessage.get(position).getBigImage())) {
            Glide.with(container.getContext()).load(showingNewMessage.get(position).getBigImage()).into(imgBigImagePager);
        }
        else {imgBigImagePager.setImageResource(R.drawable.logo_karen_latin);}


        // The URL is read from the list when the link is tapped, using the position captured for
        // this page.
        txtlinkMassage.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            String url = showingNewMessage.get(position).getUrl();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        });
        // ViewPager builds neighbouring pages ahead of time, so idVP holds the id of the last page
        // instantiated, which may not be the visible one.
        MainMenuActivity.idVP=showingNewMessage.get(position).getId();
        List<NewMassageModel> c = LitePal.findAll(NewMassageModel.class);
        // Loads and logs the whole message table every time a page is built.
        Log.i("log0000", new Gson().toJson(c));


        ((ViewPager) container).addView(view, 0);

        return view;
    }

}
