/*
 * Binds shop comments to item_shop_comment rows, showing the name, the text, a converted creation
 * date and time, an optional reply with its own date, a mood face and action buttons. Which
 * buttons appear depends on isPanel. With isPanel 0, an edit button appears on unanswered comments
 * whose BId equals Statics.getApplicationId(). With isPanel 1, a reply button appears on
 * unanswered comments and an edit button on answered ones. Every button reports the row position
 * and the comment text through one DatasCallback.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.ShopComment;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShopCommentsAdapter extends RecyclerView.Adapter<ShopCommentsViewHolder> {

    private Context context;
    private DatasCallback positionCallback;
    private ArrayList<ShopComment> shopComments;
    private View view;
    private int isPanel;

    public ShopCommentsAdapter(Context context, ArrayList<ShopComment> shopComments, DatasCallback positionCallback, int isPanel) {
        this.context = context;
        this.shopComments = shopComments;
        this.positionCallback = positionCallback;
        this.isPanel = isPanel;
    }

    @NonNull
    @Override
    public ShopCommentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_shop_comment, parent, false);
        return new ShopCommentsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return shopComments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShopCommentsViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {

        ShopComment currCommentObj = shopComments.get(position);
        // Despite its name, this holds the comment text, which is shown in tvComment below.
        String CommentDate = currCommentObj.getCommentText();

        // createdOn must contain a 'T' followed by at least eight characters; a value lacking them
        // throws StringIndexOutOfBoundsException here rather than a ParseException. The part
        // before 'T' is parsed as yyyy-MM-dd, converted by Tools.calcDateFarsi, and followed by
        // two spaces and the eight characters after 'T'.
        String result = currCommentObj.getCreatedOn().substring(0, currCommentObj.getCreatedOn().indexOf("T"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date dateminuOne = sdf.parse(result);
            String finalDateFarsi = Tools.calcDateFarsi(dateminuOne);
            viewHolder.tvDateTime.setText(finalDateFarsi + "  "
                    + currCommentObj.getCreatedOn().substring((currCommentObj.getCreatedOn().indexOf("T") + 1),
                    (currCommentObj.getCreatedOn().indexOf("T") + 9)));
        } catch (ParseException e) {
            // If the date part does not parse, the raw createdOn string is shown instead.
            e.printStackTrace();
            viewHolder.tvDateTime.setText(currCommentObj.getCreatedOn());
        }

        viewHolder.tvCommentHolderName.setText(currCommentObj.getFName());
        viewHolder.tvComment.setText(CommentDate);

        // Null and empty reply text both count as no reply. Each branch sets all three reply views
        // explicitly because a recycled holder may carry the other state.
        if (currCommentObj.getReplyCommentText() != null && !currCommentObj.getReplyCommentText().equals("")) {
            viewHolder.tvManagerComment.setText(currCommentObj.getReplyCommentText());
            viewHolder.tvManagerComment.setVisibility(View.VISIBLE);
            viewHolder.tvManagerText.setVisibility(View.VISIBLE);
            viewHolder.tvDateTimeReply.setVisibility(View.VISIBLE);
            // replyCreatedOn is read only when reply text exists, and it is cut at 'T' the same
            // way as createdOn.
            String result2 = currCommentObj.getReplyCreatedOn().substring(0, currCommentObj.getReplyCreatedOn().indexOf("T"));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date dateminuOne = sdf2.parse(result2);
                String finalDateFarsi = Tools.calcDateFarsi(dateminuOne);

                // The reply line shows the time first and the converted date second, the reverse
                // of the comment's own date line.
                viewHolder.tvDateTimeReply.setText(
                        currCommentObj.getReplyCreatedOn().substring((currCommentObj.getReplyCreatedOn().indexOf("T") + 1),
                                currCommentObj.getReplyCreatedOn().indexOf("T") + 9)
                                + "  " + finalDateFarsi);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable reply date shows the raw replyCreatedOn string.
                viewHolder.tvDateTimeReply.setText(currCommentObj.getReplyCreatedOn());
            }
        } else {
            viewHolder.tvManagerComment.setVisibility(View.GONE);
            viewHolder.tvManagerText.setVisibility(View.GONE);
            viewHolder.tvDateTimeReply.setVisibility(View.GONE);
        }

        // The comment's own edit button appears only with isPanel 0, only when BId equals the id
        // from Statics.getApplicationId(), and only while no reply exists.
        if (isPanel == 0 && Statics.getApplicationId() == currCommentObj.getBId().intValue() && shopComments.get(position).getReplyOrgId() == null) {
            viewHolder.tvUserEdit.setVisibility(View.VISIBLE);
            viewHolder.tvUserEdit.setOnClickListener(v -> {
                positionCallback.onDataInserted(String.valueOf(position), shopComments.get(position).getCommentText());
            });
        } else {
            viewHolder.tvUserEdit.setVisibility(View.GONE);
        }

        // With isPanel 1, an answered comment gets an edit button. The delete image is hidden in
        // both branches.
        if (isPanel == 1 && shopComments.get(position).getReplyOrgId() != null) {
            viewHolder.tvMerchantEdit.setVisibility(View.VISIBLE);
            viewHolder.tvMerchantDelete.setVisibility(View.GONE);
            viewHolder.tvMerchantEdit.setOnClickListener(v -> {
                positionCallback.onDataInserted(String.valueOf(position), shopComments.get(position).getCommentText());
            });
        } else {
            viewHolder.tvMerchantEdit.setVisibility(View.GONE);
            viewHolder.tvMerchantDelete.setVisibility(View.GONE);
        }

        // With isPanel 1, an unanswered comment gets a reply button. The edit and reply taps all
        // send the same position and comment text, so the arguments alone do not say which button
        // was tapped.
        if (isPanel == 1 && shopComments.get(position).getReplyOrgId() == null) {
            viewHolder.tvReply.setVisibility(View.VISIBLE);
            viewHolder.tvReply.setOnClickListener(v -> {
                positionCallback.onDataInserted(String.valueOf(position), shopComments.get(position).getCommentText());
            });
        } else {
            viewHolder.tvReply.setVisibility(View.GONE);
        }

        // The first character of the comment text holds the mood (0 sad, 1 happy, 2 neutral)
        int Reminder;
        // Null or empty text, or a first character that is not a digit, throws here and falls back
        // to 2, the neutral face.
        try {
            String mood = shopComments.get(position).getCommentText();
            Reminder = Integer.parseInt(mood.substring(0, 1));
        } catch (Exception e) {
            e.printStackTrace();
            Reminder = 2;
        }
        switch (Reminder) {
            case 0:
                viewHolder.imgSadHappy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sad));
                break;
            case 1:
                viewHolder.imgSadHappy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_happy));
                break;
            case 2:
                viewHolder.imgSadHappy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_meh_face_on));
                break;
            // A first digit from 3 to 9 sets no image, so the holder keeps the face it already
            // showed.
            default:
        }

    }


}
