/*
 * Lists shops from the LitePal ShopModel table and returns the one the user picks. With "type"
 * equal to 1 and a "shopids" int array, it loads each shop by id; otherwise it loads every row
 * with liked = "1". Choosing an entry finishes the activity with RESULT_OK and the chosen location
 * under "FavoriteLocation".
 */
package com.sollelia.app.karenActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.MapFavoriteAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.ShopModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import timber.log.Timber;

public class MapFavoriteActivity extends CSActivity {

    private ImageView backIcon;
    private Toolbar toolbar;
    private List<ShopModel> favoriteLocations;
    private RecyclerView recyclerFavorite;
    private TextView tvNoItem;
    private DataCallback locationCallBack;
    private int type;

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_favorite);
        // Without this extra, type stays 0 and the liked-shops branch runs.
        if (getIntent().hasExtra("type"))
            type = getIntent().getExtras().getInt("type");
        ToolbarMenu();
        init();
        if (type == 1 && getIntent().hasExtra("shopids")) {
            Thread thread = new Thread(() -> {
                // The id lookups and the list update both run inside runOnUiThread, so the started
                // thread only posts this block to the main thread.
                runOnUiThread(() -> {
                    int[] shopIds = getIntent().getExtras().getIntArray("shopids");

                    for (int id : shopIds) {
                        // Shops are added in the order of the ids array, and each lookup keeps the
                        // first row whose shopid matches.
                        ShopModel shopModel = LitePal.where(" shopid = ?", String.valueOf(id)).findFirst(ShopModel.class);
                        favoriteLocations.add(shopModel);
                    }
                    updateRecyclerView((ArrayList<ShopModel>) favoriteLocations);


                });
            });
            thread.start();
        } else {
            Thread thread = new Thread(() -> {
                // This query runs on the worker thread and replaces the list created in init. Only
                // the view update is posted back to the main thread.
                favoriteLocations = LitePal.where(" liked = ? ", "1").find(ShopModel.class);

                runOnUiThread(() -> {
                    Timber.e(String.valueOf(favoriteLocations.size()));
                    updateRecyclerView((ArrayList<ShopModel>) favoriteLocations);
                });

            });
            thread.start();
        }

    }

    private void init() {
        favoriteLocations = new ArrayList<>();
        locationCallBack = location -> {
            Intent data = new Intent();
            data.putExtra("FavoriteLocation", location);
            setResult(RESULT_OK, data);
            finish();
        };
        recyclerFavorite = findViewById(R.id.frag_map_filter_rec_favorite);
        tvNoItem = findViewById(R.id.act_favorite_tv_no_item);
    }

    /**
     * Sets a fresh layout manager and adapter on every call. The empty-state text is shown only
     * when the list has no items.
     */
    private void updateRecyclerView(ArrayList<ShopModel> arrayList) {
        recyclerFavorite.setLayoutManager(new LinearLayoutManager(MapFavoriteActivity.this));
        recyclerFavorite.setAdapter(new MapFavoriteAdapter(this, arrayList, locationCallBack));
        if (arrayList.size() == 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }
    }

}
