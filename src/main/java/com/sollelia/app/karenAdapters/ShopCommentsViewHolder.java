/*
 * Holds the views of one comment row, looked up once when the holder is created, so
 * ShopCommentsAdapter can set them directly through public fields on each bind. The date, name,
 * text, reply label and user edit views are text views. The merchant edit and delete controls and
 * the mood face are image views.
 */
package com.sollelia.app.karenAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;

public class ShopCommentsViewHolder extends RecyclerView.ViewHolder {

    public TextView tvDateTime, tvDateTimeReply, tvCommentHolderName, tvComment, tvManagerComment, tvManagerText, tvUserEdit, tvReply;
    public ImageView tvMerchantEdit, tvMerchantDelete, imgSadHappy;

    public ShopCommentsViewHolder(View view) {
        super(view);
        tvDateTime = view.findViewById(R.id.frg_shop_comment_tv_date);
        tvDateTimeReply = view.findViewById(R.id.frg_shop_comment_tv_date_reply);
        tvCommentHolderName = view.findViewById(R.id.frg_shop_comment_tv_name);
        tvComment = view.findViewById(R.id.frg_shop_comment_tv_user_comment);
        tvManagerComment = view.findViewById(R.id.frg_shop_comment_tv_response);
        tvManagerText = view.findViewById(R.id.frg_shop_comment_tv_manager_resp);
        tvUserEdit = view.findViewById(R.id.frg_shop_comment_tv_user_edit);
        tvMerchantEdit = view.findViewById(R.id.frg_shop_comment_tv_merchant_edit);
        // The delete control is looked up by item_delete_img, not by an frg_shop_comment id like
        // the other views.
        tvMerchantDelete = view.findViewById(R.id.item_delete_img);
        tvReply = view.findViewById(R.id.frg_shop_comment_tv_reply);
        imgSadHappy = view.findViewById(R.id.frg_shop_comment_img_happy_sad);
    }
}
