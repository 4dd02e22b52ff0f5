package com.sollelia.app.activities;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.adapters.CellphoneListAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.BillIdModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class PurchaseChargeActivity$22 extends LaunchServiceTask {
    final PurchaseChargeActivity this$0;

    PurchaseChargeActivity$22(PurchaseChargeActivity chargeActivity) {
        this.this$0 = chargeActivity;
    }

    /**
     * Runs for every response, so the progress view is hidden even on null or failed results,
     * which do nothing else.
     */
    public void jobsWhenResultReceived(ResponseObject response) {
        ((CSActivity) this.this$0).progressbarContainer.setVisibility(View.GONE);
    }

    public void jobsWhenResultIsNull(String message) {
    }

    public void jobsWhenResultIsSuccessful(ResponseObject response) {
        String favoriteCells = "";
        try {
            favoriteCells = response.getExtraData().getString("favorites");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<BillIdModel> list = (List) new Gson().fromJson(favoriteCells, new TypeToken<ArrayList<BillIdModel>>() {
        }.getType());
        List<BillIdModel> filterList = new ArrayList();
        // Keeps operator "5" items unless simType is "1", and items of other operators unless
        // simType is "0". The adapter shows filterList, but row callbacks resolve positions in the
        // full list.
        for (BillIdModel item : list) {
            if (item.getOp().equalsIgnoreCase("5")) {
                if (!item.getSimType().equalsIgnoreCase("1")) {
                    filterList.add(item);
                }
            } else if (!item.getSimType().equalsIgnoreCase("0")) {
                filterList.add(item);
            }
        }
        this.this$0.recyclerNumbers.setAdapter(new CellphoneListAdapter(this.this$0, filterList, new PurchaseChargeActivity$22$2(this, list)));
    }

    public void jobsWhenResultIsFailed(ResponseObject response) {
    }
}
