/*
 * Feeds a two-tab pager for one shop: page 0 is the comments fragment and page 1 is the details
 * fragment, both built from the ShopModel given at construction.
 */
package com.sollelia.app.karenAdapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sollelia.app.data.ShopModel;
import com.sollelia.app.karenActivity.shopInfo.ShopCommentsFragment;
import com.sollelia.app.karenActivity.shopInfo.ShopDetailsFragment;

public class ShopInformationAdapter extends FragmentPagerAdapter {

    private final int pageCount = 2;
    /**
     * Titles are indexed by page position, so entry 0 labels the comments page and entry 1 the
     * details page. The array length must match pageCount.
     */
    private String[] tabTitle = {"نظرات", "اطلاعات"};
    private ShopModel shopModel;

    public ShopInformationAdapter(FragmentManager supportFragmentManager, ShopModel shopModel) {
        super(supportFragmentManager);
        this.shopModel = shopModel;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        // Any position other than 1 gives the comments page, opened with the shop id as a string.
        // FragmentPagerAdapter calls this only when the page's fragment is not already held by the
        // FragmentManager.
        if (position == 1)
            return ShopDetailsFragment.newInstance(shopModel);
        else
            return ShopCommentsFragment.newInstance(String.valueOf(shopModel.getShopid()), 1, 0);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle[position];
    }

}
