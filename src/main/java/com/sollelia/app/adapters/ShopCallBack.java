/*
 * Receives a position as text together with a ShopModel.
 */
package com.sollelia.app.adapters;

import com.sollelia.app.data.ShopModel;

public interface ShopCallBack {

    void onDataInserted(String pos, ShopModel shopModel);

}
