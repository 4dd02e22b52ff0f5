/*
 * Shows a list of news or feature messages one at a time in a dialog that cannot be cancelled,
 * with previous and next arrows and a position counter. onCreate binds the views, sets up the
 * arrow and close listeners, then calls setDialog with no arguments to show the first message.
 * Each arrow tap calls setDialog, which moves the shared lastIdShowing index by one and passes the
 * chosen message to updateDialog. setImgNextPrevious then greys out any arrow that cannot move
 * further and updates the counter.
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollelia.app.R;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NewFeaturesDialog extends Dialog{

    private TextView tvTitle, tvSubTitle, tvContent, tvCount, tvCounter;
    private String title, content, subTitle, imgStr;
    Context context;
    private Button btnReturn;
    private ImageView imgLogo, imgNext,imgPrevious;
    private LinearLayout linearCount;
    /**
     * Index into newMassageModels of the message being shown; only setDialog changes it, and it
     * stays within 0 to size-1.
     */
    private int lastIdShowing=0;
    private ArrayList<NewMassageModel> newMassageModels;

    public NewFeaturesDialog( @NonNull Context context,ArrayList<NewMassageModel> newMassageModels) {
        super(context);
        this.context=context;
        this.newMassageModels=newMassageModels;
    }

    /**
     * No argument shows the first message, 0 steps back and 1 steps forward; a step past either
     * end changes nothing. With 3 messages at index 0, two taps on next reach index 2, and a third
     * tap fails 2 < 2 and does nothing.
     */
    private void setDialog(int... input) {
        try {
            // With a single message any input shows index 0, so the arrows never move it.
            if(newMassageModels.size()==1){
                NewMassageModel newMassageModel=newMassageModels.get(0);
                updateDialog(newMassageModel);

            }
            else {
                if (input.length==0){
                    NewMassageModel newMassageModel=newMassageModels.get(0);
                    updateDialog(newMassageModel);

                    } else if (input[0]==0&&lastIdShowing>0){

                        NewMassageModel newMassageModel=newMassageModels.get(--lastIdShowing);
                        updateDialog(newMassageModel);

                } else if (input[0]==1&&lastIdShowing<newMassageModels.size()-1){

                    NewMassageModel newMassageModel=newMassageModels.get(++lastIdShowing);
                    updateDialog(newMassageModel);

                }
            }
            // Runs even when a step was refused, so the arrows and counter always match
            // lastIdShowing.
            setImgNextPrevious(lastIdShowing);
        }catch (Exception e){
            // Any exception from the list lookup or the view updates is printed and swallowed,
            // leaving the dialog as it was.
            e.printStackTrace();
        }
    }

    private void setImgNextPrevious(int index){

        // Previous is greyed at index 0 and next at the last index; with one message both are
        // grey.
        imgPrevious.setImageDrawable(getContext().getResources().getDrawable(index==0?R.drawable.ic_arrow_right_hover_gray:R.drawable.ic_arrow_right));
        imgNext.setImageDrawable(getContext().getResources().getDrawable(index==newMassageModels.size()-1?R.drawable.ic_arrow_left_hover_gray:R.drawable.ic_arrow_left));
        // The counter is 1-based, so index 2 shows "3".
        tvCounter.setText(String.valueOf(index+1));
    }

    private void updateDialog(NewMassageModel newMassageModel){
        tvTitle.setText(newMassageModel.getTitle());
        tvContent.setText(newMassageModel.getBody());
        // An empty or missing expiry date hides the subtitle; otherwise it is parsed and shown in
        // the converted format.
        if (!TextUtils.isEmpty(newMassageModel.getExpDate())){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                tvSubTitle.setVisibility(View.VISIBLE);
                // Replacing "T" with a space lets a date and time joined by "T" match the
                // "yyyy-MM-dd HH:mm:ss" pattern.
                tvSubTitle.setText("تا:  " + Tools.calcDateFarsi(simpleDateFormat.parse(newMassageModel.getExpDate().replace("T", " "))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else tvSubTitle.setVisibility(View.GONE);

        // The logo is hidden when the message has no URL, but the image load below is still called
        // with that URL.
        if (TextUtils.isEmpty(newMassageModel.getUrl()))
            imgLogo.setVisibility(View.GONE);
        else imgLogo.setVisibility(View.VISIBLE);

        Statics.picassoShowImage(newMassageModel.getUrl(), imgLogo, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_features);
        // Back press and outside taps cannot close the dialog, so the return button is the only
        // exit.
        setCancelable(false);

        btnReturn = (Button) findViewById(R.id.dlg_news_btn_ok);
        tvTitle = (TextView) findViewById(R.id.dlg_news_tv_title);
        tvSubTitle = (TextView) findViewById(R.id.dlg_news_tv_sub_title);
        tvContent = (TextView) findViewById(R.id.dlg_news_tv_content);
        tvCount = (TextView) findViewById(R.id.dlg_news_tv_count);
        tvCounter = (TextView) findViewById(R.id.dlg_news_tv_counter);
        imgLogo = (ImageView) findViewById(R.id.dlg_news_img);
        imgNext = (ImageView) findViewById(R.id.dlg_news_img_next);
        imgPrevious = (ImageView) findViewById(R.id.dlg_news_img_previous);
        linearCount = (LinearLayout) findViewById(R.id.dlg_news_linear_count);

        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        tvContent.setText(content);

        // The count row appears only when there is more than one message; tvCount holds the total
        // and tvCounter the current position.
        if (newMassageModels.size()>1){
            linearCount.setVisibility(View.VISIBLE);
            try {
                tvCount.setText(String.valueOf(newMassageModels.size()));
            }catch (Exception e){
                e.printStackTrace();
            }

        }else linearCount.setVisibility(View.GONE);


        imgPrevious.setOnClickListener(view -> {
            setDialog(0);
        });

        imgNext.setOnClickListener(view -> {
            setDialog(1);
        });

        btnReturn.setOnClickListener(view -> {
            dismiss();
        });

        // Must come after the views are bound, since setDialog writes to them.
        setDialog();

    }
}
