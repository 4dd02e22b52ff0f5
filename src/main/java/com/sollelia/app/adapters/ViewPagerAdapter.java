/*
 * Feeds a ViewPager with profile cards for one shop. The page count follows the images array,
 * which holds one drawable. instantiateItem inflates the card, fills the name, phone and address
 * from the ShopModel, sets the card background from images[position] and loads the logo through
 * Statics. Tapping the show-profile text passes an empty string and the shop to the ShopCallBack.
 * Each page's view is its own key, and isViewFromObject and destroyItem rely on this.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollelia.app.R;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;

public class ViewPagerAdapter extends PagerAdapter {
    private Context context;

    private ShopModel shopModel;
    private LayoutInflater layoutInflater;
    /**
     * The page count and each page's background both come from this array, so adding an entry adds
     * a page showing the same shop.
     */
    private Integer[] images = {R.drawable.menu_bg_viewpager_profile_1};
    private ShopCallBack positionCallBack;
    /**
     * These view fields are overwritten on every instantiateItem call, so they refer to the most
     * recently built page.
     */
    private CardView lnlCard;
    private TextView tvShowProfile;
    private TextView etFaName;
    private ImageView imgLogo;
    private TextView etPhone;
    private TextView tvPanelInfoAddress;

    public ViewPagerAdapter(Context context, ShopModel shopModel,ShopCallBack positionCallBack) {
        this.context = context;
        this.positionCallBack=positionCallBack;
        this.shopModel=shopModel;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the view is added to the container by hand below.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.custom_layout, null);
        lnlCard = view.findViewById(R.id.lnl_card);
        tvShowProfile = view.findViewById(R.id.tv_show_profile);
        etFaName = view.findViewById(R.id.act_panel_info_et_fa_name);
        imgLogo = view.findViewById(R.id.img_logo);
        etPhone = view.findViewById(R.id.act_panel_et_phone);
        tvPanelInfoAddress = view.findViewById(R.id.act_panel_info_et_address);

        etFaName.setText(shopModel.getTitleFa());
        etPhone.setText(shopModel.getPhoneNumber());
        tvPanelInfoAddress.setText(shopModel.getAddress());
        lnlCard.setBackgroundResource(images[position]);


        tvShowProfile.setOnClickListener(v ->positionCallBack.onDataInserted("", shopModel));
        Statics.picassoShowImage(shopModel.getThump(), imgLogo, context);
        ((ViewPager) container).addView(view, 0);

        return view;
    }

}
