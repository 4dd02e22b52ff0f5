/*
 * Collects a written comment together with four star ratings. A fifth bar and three face icons are
 * kept in step with the ratings' average, and the result goes to a DatasCallback. Each of the four
 * rating bars reports changes to this class, which recomputes the average through setAveRate. On
 * confirm, a non-empty comment triggers a short delayed step that packs the four ratings into a
 * JSON array, passes it with the text to onDataInserted and dismisses the dialog.
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog implements DialogInterface.OnDismissListener, RatingBar.OnRatingBarChangeListener {

    private TextView bodyText;
    private Button confirmButton, ignoreButton;
    private DatasCallback inputInsertCallback;
    private Context context;

    private EditText inputField;
    private String inputComment;
    private int inputType;
    private String[] customeButtonTexts;
    private String strCommentEdit;
    /**
     * Value 1 shows the vote bars and any other value hides them, yet the vote array is still
     * built from whatever the hidden bars hold.
     */
    private int isNew;

    /* vote */
    private RatingBar ratBarAverage;
    private RatingBar ratBarService;
    private RatingBar ratBarLocation;
    private RatingBar ratBarRespect;
    private RatingBar ratBarCost;

    private ImageView imgHappy;
    private ImageView imgMeh;
    private ImageView imgSad;

    /**
     * Set by setAveRate: 0 for an average below 2, 2 for averages from 2 up to 3, and 1 for 3 and
     * above.
     */
    private int happySad = 1; //reject-accept-ok
    private LinearLayout linearVoteContainer;

    public CommentDialog(@NonNull Context context, String strCommentEdit, DatasCallback inputInsertCallback, int isNew) {
        super(context);
        this.context = context;
        this.inputInsertCallback = inputInsertCallback;
        this.strCommentEdit = strCommentEdit;
        this.isNew = isNew;
    }


    /**
     * Builds one vote entry such as {"id":2,"vote":3.5}. On a JSONException the trace is printed
     * and the possibly partial object is still returned.
     */
    private JSONObject getJsonObject(int voteId, float voteVal) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", voteId);
            jsonObj.put("vote", voteVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    private void setAveRate() {
        double aveVote = 0;
        float fltService = ratBarService.getRating();
        float fltLocation = ratBarLocation.getRating();
        float fltRespect = ratBarRespect.getRating();
        float fltCost = ratBarCost.getRating();
        // The ratings are floats, so the division keeps fractions: ratings of 4, 3, 2 and 1 give
        // 10 / 4 = 2.5.
        aveVote = (fltService + fltLocation + fltRespect + fltCost) / 4;
        ratBarAverage.setRating((float) aveVote);


        // This first test is not chained to the ones below, but the ranges do not overlap, so
        // exactly one face is lit. The 2.5 example lights the neutral face and sets happySad to 2.
        if ((aveVote < 2)) {
            happySad = 0;
            imgHappy.setImageResource(R.drawable.ic_happy_off);
            imgSad.setImageResource(R.drawable.ic_sad);
            imgMeh.setImageResource(R.drawable.ic_meh_face_off);
        }
        if ((aveVote >= 2) && aveVote < 3) {
            happySad = 2;
            imgHappy.setImageResource(R.drawable.ic_happy_off);
            imgSad.setImageResource(R.drawable.ic_sad_off);
            imgMeh.setImageResource(R.drawable.ic_meh_face_on);
        } else if ((aveVote >= 3)) {
            happySad = 1;
            imgHappy.setImageResource(R.drawable.ic_happy);
            imgSad.setImageResource(R.drawable.ic_sad_off);
            imgMeh.setImageResource(R.drawable.ic_meh_face_off);
        }


    }

    /**
     * Back does nothing, so the dialog closes only through its buttons or a caller's dismiss.
     * Touch outside is also disabled in onCreate.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_comment);
        setCanceledOnTouchOutside(false);
        inputField = findViewById(R.id.et_input_field);
        bodyText = findViewById(R.id.body_txt);
        ignoreButton = findViewById(R.id.dialog_ignore_button);
        confirmButton = findViewById(R.id.dialog_confirm_button);
        imgHappy = findViewById(R.id.iv_happy);
        imgMeh = findViewById(R.id.iv_meh);
        imgSad = findViewById(R.id.iv_sad);
        ratBarAverage = findViewById(R.id.comment_rate);
        ratBarService = findViewById(R.id.shop_rate_service);
        ratBarLocation = findViewById(R.id.shop_rate_location);
        ratBarRespect = findViewById(R.id.shop_rate_respect);
        ratBarCost = findViewById(R.id.shop_rate_cost);
        linearVoteContainer = findViewById(R.id.dlg_comment_vote_container);
        if (isNew == 1)
            linearVoteContainer.setVisibility(View.VISIBLE);
        else
            linearVoteContainer.setVisibility(View.GONE);

        bodyText.setText("دیدگاه خود را وارد و ثبت نمایید.");
        // An earlier comment, when given and non-empty, is placed in the field for editing.
        if (strCommentEdit != null && !strCommentEdit.equals("")) {
            inputField.setText(strCommentEdit);
        }
        ignoreButton.setOnClickListener(view -> dismiss());
        confirmButton.setOnClickListener(view -> {
            inputComment = inputField.getText().toString();
            // An empty comment shows an error on the field and keeps the dialog open.
            if (inputComment.length() < 1) {
                inputField.setError("خالی است.");
                inputField.requestFocus();
            } else {
                // With no callback, a valid comment is accepted but nothing happens and the dialog
                // stays open.
                if (inputInsertCallback != null) {
                    bodyText.setText("در حال بررسی داده وارد شده ...");
                    ignoreButton.setVisibility(View.GONE);
                    // Both buttons are hidden, so no second submit can be clicked while the
                    // delayed step is pending.
                    confirmButton.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert imm != null;
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                    // The Handler uses the looper of the thread running the click, which is the
                    // main thread. The 100 ms delay lets the progress text and hidden buttons draw
                    // before the callback runs.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        // Ids 1 to 4 are given to the service, location, respect and cost bars, in
                        // that order.
                        JSONArray arrVote = new JSONArray();
                        arrVote.put(getJsonObject(1, ratBarService.getRating()));
                        arrVote.put(getJsonObject(2, ratBarLocation.getRating()));
                        arrVote.put(getJsonObject(3, ratBarRespect.getRating()));
                        arrVote.put(getJsonObject(4, ratBarCost.getRating()));
                        String jsonVote = arrVote.toString();
                        inputInsertCallback.onDataInserted(jsonVote, inputComment);
                        dismiss();
                    }, 100);
                }
            }
        });
        // The average bar gets no listener, so the setRating call inside setAveRate does not call
        // back into this class.
        ratBarService.setOnRatingBarChangeListener(this);
        ratBarLocation.setOnRatingBarChangeListener(this);
        ratBarRespect.setOnRatingBarChangeListener(this);
        ratBarCost.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.dismiss();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        setAveRate();
    }
}
