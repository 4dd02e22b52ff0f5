/*
 * Shows the comments of one shop by adding a ShopCommentsFragment for the shop id taken from the
 * intent. It also exposes its loading view through a static field.
 */
package com.sollelia.app.karenActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.karenActivity.shopInfo.ShopCommentsFragment;
import com.sollelia.app.widgets.ProgressbarContainer;

public class ShopCommentsActivity extends CSActivity {
    private String shopId;
    private Toolbar toolbar;
    private ShopModel shopModel;
    /**
     * Static, so code without a reference to this activity can reach the loading view; it holds
     * the view of the most recently created instance.
     */
    public static ProgressbarContainer loadingContainer;
    private ImageView backIcon;

    public static Intent getIntent(Context context, String shopId) {
        Intent intent = new Intent(context, ShopCommentsActivity.class);

        // Lowercase "shopid", which onCreate must read back with the same key.
        intent.putExtra("shopid", shopId);

        return intent;
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

        helps.add(new HelpItem(getString(R.string.KH_MERCHANT_SHOP_COMMENT_LIST_TITLE),
                getString(R.string.KH_MERCHANT_SHOP_COMMENT_LIST_BODY), 0));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_comments);
        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getStringExtra("shopid");
        }
        ToolbarMenu();
        // A fragment is added on every onCreate; shopId is null here if the extra was absent.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.act_shop_comment_container, ShopCommentsFragment.newInstance(shopId, 0, 1))
                .commit();

        loadingContainer = findViewById(R.id.act_comments_map_loading_container);
        RelativeLayout rlget=findViewById(R.id.rl_show_profile);
    }
}
