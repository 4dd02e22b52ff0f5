/*
 * Shows one shop's details: name, address, description, phone and share actions, a like toggle,
 * and its weekly opening hours. The shop model comes from the fragment arguments in onCreate, and
 * onCreateView inflates the layout and runs init, which binds views, wires the click handlers and
 * fills the text fields. init then requests the timesheet from the remote service. On success,
 * showTimeSheet writes each day's hours into its weekday line and into the today line. While the
 * request runs, the fragment toggles the progress view that ShopInformationActivity keeps in a
 * static field, so it relies on that activity having set the field first.
 */
package com.sollelia.app.karenActivity.shopInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopTimeSheet;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import timber.log.Timber;

public class ShopDetailsFragment extends Fragment {


    ////////////////////////MEMBERS/////////////

    private static final String ARG_PARAM1 = "shopModel";
    //==================================================
    private ShopModel shopModel;
    //==============================================
    private View view;
    private KarenTextView tvName, tvTime, tvAddress;
    private KarenTextView tvDetails,tvNoTime;

    private LinearLayout linearLiked, linearShare;
    private ImageView imgLike;
    private KarenTextView tvLike;


    private LinearLayout linearCall;
    private LinearLayout linearTimeSheet;
    private KarenTextView tvSa, tvSu, tvMo, tvTu, tvWe, tvTh, tvFr, tvCounterTime;
    private CountDownTimer countDownTimer;


    //////////////////CONSTRUCTOR///////////

    public ShopDetailsFragment() {
        // Required empty public constructor
    }

    //  factory method to create a new instance holding the given shop model
    public static ShopDetailsFragment newInstance(ShopModel shopModel) {
        // The model is stored as a Serializable argument rather than a field, so the framework can
        // restore it when it recreates the fragment; onCreate reads it back under the same key.
        ShopDetailsFragment fragment = new ShopDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, shopModel);
        fragment.setArguments(args);
        return fragment;
    }

    /////////////////////////////FUNCTIONS///////////

    //==========INITIALIZE THE VIEWS AND VARIABLES======
    private void init() {
        tvName = view.findViewById(R.id.frg_shop_detail_tv_name);
        tvTime = view.findViewById(R.id.frg_shop_detail_tv_time);
        tvAddress = view.findViewById(R.id.frg_shop_detail_tv_address);
        tvDetails = view.findViewById(R.id.frg_shop_detail_tv_about);
        tvNoTime = view.findViewById(R.id.frg_shop_detail_tv_no_time);



        tvSa = view.findViewById(R.id.frg_shop_detail_tv_sa);
        tvSu = view.findViewById(R.id.frg_shop_detail_tv_su);
        tvMo = view.findViewById(R.id.frg_shop_detail_tv_mo);
        tvTu = view.findViewById(R.id.frg_shop_detail_tv_tu);
        tvWe = view.findViewById(R.id.frg_shop_detail_tv_we);
        tvTh = view.findViewById(R.id.frg_shop_detail_tv_th);
        tvFr = view.findViewById(R.id.frg_shop_detail_tv_fr);

        imgLike = view.findViewById(R.id.map_shop_sheet_img_like);
        linearLiked = view.findViewById(R.id.map_shop_sheet_liner_liked);
        linearShare = view.findViewById(R.id.map_shop_sheet_liner_share);
        tvLike = view.findViewById(R.id.map_shop_sheet_tv_like);

        linearCall = view.findViewById(R.id.map_shop_sheet_img_call);
        linearTimeSheet = view.findViewById(R.id.frg_shop_detail_liner_time);
        tvCounterTime = view.findViewById(R.id.map_shop_sheet_tv_off_time);


        // The share text joins the Persian title, phone number and address with a maps URL built
        // from the parsed coordinates. The latLong string is parsed twice, once for latitude and
        // once for longitude.
        linearShare.setOnClickListener(v -> {
            Double lat = Tools.getLocationLatLng(shopModel.getLatLong()).latitude;
            Double lon = Tools.getLocationLatLng(shopModel.getLatLong()).longitude;


            String shareMessage = shopModel.getTitleFa() + "\n" +
                    shopModel.getCellNumber() + "\n" +
                    shopModel.getAddress() + "\n" +
                    "http://maps.google.com/maps?saddr=" + lat + "," + lon;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "این موقعیت مکانی فروشگاه من است");
            i.putExtra(Intent.EXTRA_TEXT, shareMessage);

            // Wrapping the intent in a chooser makes the system list every app that accepts
            // text/plain instead of using a saved default.
            startActivity(Intent.createChooser(i, "Share via"));
        });

        // An empty phone number hides the call button entirely, so no dial intent is ever built
        // with a bare "tel:" URI.
        if (shopModel.getCellNumber().equals("")) {
            linearCall.setVisibility(View.GONE);
        } else {
            linearCall.setVisibility(View.VISIBLE);
            linearCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    intent.setData(Uri.parse("tel:" + shopModel.getCellNumber()));
                    startActivity(intent);
                }
            });
        }


        //SET THE STATE OF LIKE ICON

        if (shopModel.getLiked()) {
            imgLike.setImageResource(R.drawable.ic_liked1);
            imgLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorred), android.graphics.PorterDuff.Mode.SRC_IN);

        } else {
            imgLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.blueColorApp), android.graphics.PorterDuff.Mode.SRC_IN);
            imgLike.setImageResource(R.drawable.ic_dislike);
        }


        //set on click listener for liked

        linearLiked.setOnClickListener(v -> {
            if (shopModel != null) {
                // The current liked state is read from the stored row matching this shopid rather
                // than from shopModel. Repeated taps therefore keep toggling the persisted value.
                ShopModel likedShop = LitePal.where(" shopid = ? ", shopModel.getShopid() + "").find(ShopModel.class).get(0);
                if (!likedShop.getLiked()) {
                    imgLike.setImageResource(R.drawable.ic_liked1);
                    imgLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorred), android.graphics.PorterDuff.Mode.SRC_IN);
                    likedShop.setLiked(true);
                } else {
                    imgLike.setImageResource(R.drawable.ic_dislike);
                    imgLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.blueColorApp), android.graphics.PorterDuff.Mode.SRC_IN);
                    likedShop.setLiked(false);
                }

                // The toggled flag is written back to the row with the same id that was just
                // loaded.
                likedShop.update(likedShop.getId().intValue());
            }
        });


        // fill shop info
        tvName.setText(shopModel.getTitleFa());
        // Every literal "null" substring is removed from the address, so "null, Main St" shows as
        // ", Main St".
        tvAddress.setText(shopModel.getAddress().replace("null", ""));
        tvDetails.setText(shopModel.getDescription());


        // This runs last, after all views are bound, because the service callbacks write into
        // tvTime, tvNoTime and the weekday lines.
        getTimeSheetFromCloud();


    }

    private void discountDownTimer(long time) {
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millis) {
                int seconds = (int) millis / 1000;
                int hours = seconds / (60 * 60);
                int tempMint = (seconds - (hours * 60 * 60));
                int minutes = tempMint / 60;
                seconds = tempMint - (minutes * 60);
                String time = "" + hours + " : " + minutes + " : " + seconds;
                tvCounterTime.setText(time);
            }

            @Override
            public void onFinish() {
            }
        };
    }

    //=========GET TIMESHEET FROM CLOUD===========FUNCTION 120012
    private void getTimeSheetFromCloud() {

        JSONObject jsonObject = new JSONObject();

        //setup Json
        try {
            jsonObject.put("shopid", shopModel.getShopid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON body carries only the shop id. Each callback that runs when the request ends
        // hides the shared progress view again, so it does not stay on screen after the call.
        new MasoudService(getActivity(), Statics.AUTHORIZATION_TRANSACTION_MTI, 120012, jsonObject, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject resultResponseObject) {
                Timber.e("نمایش ساعات کاری با موفقیت دریافت شد.");

                ArrayList<ShopTimeSheet> parsedShopTimeSheets = new ArrayList<>();
                Gson gson = new Gson();

                try {
                    // The timesheet arrives as a JSON string inside the extra data and is parsed
                    // by Gson into a list. If the key is missing, the JSONException is caught and
                    // the list stays empty.
                    String jsonShopTimeSheets = resultResponseObject.getExtraData().getString("timesheet");
                    Type type = new TypeToken<ArrayList<ShopTimeSheet>>() {
                    }.getType();
                    parsedShopTimeSheets = gson.fromJson(jsonShopTimeSheets, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null result (Gson returns null for null input) and an empty list are handled
                // alike. Both hide the week table, show the no-time view and put a fixed "not
                // recorded" notice in the today line.
                if (parsedShopTimeSheets != null && parsedShopTimeSheets.size() > 0) {
                    showTimeSheet(parsedShopTimeSheets);
                    linearTimeSheet.setVisibility(View.VISIBLE);
                    tvNoTime.setVisibility(View.GONE);

                } else {
                    Timber.e("نمایش ساعات کاری با خطا مواجه شد.");
                    linearTimeSheet.setVisibility(View.GONE);
                    tvNoTime.setVisibility(View.VISIBLE);

                    tvTime.setText("ثبت نگردیده است.");
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject resultResponseObject) {

                // Failure and null results show the server's description in a dialog. They also
                // clear the progress view themselves, so the back button works again.
                Tools.displaySafeDialog(getActivity(), new AnnounceDialog(getActivity(), resultResponseObject.getDescription(), null, 3, null));
                ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);

            }

            @Override
            public void jobsWhenResultIsNull(String description) {
                Tools.displaySafeDialog(getActivity(), new AnnounceDialog(getActivity(), description, null, 3, null));
                ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject resultResponseObject) {
                ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);

            }
        }).launch();

        // The progress view is shown after launch() returns. This relies on the callbacks arriving
        // later; a callback that ran synchronously inside launch() would be overwritten here and
        // leave the view visible.
        ShopInformationActivity.loadingProgressbar.setVisibility(View.VISIBLE);
    }

    //==========================SHOW TIME SHEET======================================================
    private void showTimeSheet(ArrayList<ShopTimeSheet> shopTimeSheets) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK is read once from the device clock, so the today line is not updated if the
        // date changes while the screen is open.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        Timber.e(dayOfWeek + " dayOfWeek");


        //check shop time
        for (int i = 0; i < shopTimeSheets.size(); i++) {
            ShopTimeSheet shopTimeSheet = shopTimeSheets.get(i);
            int dayNumber = shopTimeSheet.getDayNumber();
            // Both times lose their last three characters, so a value such as "08:30:00" displays
            // as "08:30". Strings shorter than three characters would make substring throw.
            String show = "از: " + shopTimeSheet.getStartTime().substring(0, shopTimeSheet.getStartTime().length() - 3) + "     تا: " +
                    shopTimeSheet.getEndTime().substring(0, shopTimeSheet.getEndTime().length() - 3);
            // The entry for today fills the "today" line. Calendar's DAY_OF_WEEK runs Sunday = 1 …
            // Saturday = 7, so modulo 7 it gives the sheet's day number (Saturday = 0).
            if (dayNumber == dayOfWeek % 7) {
                tvTime.setText(show);


            }
            // display time sheet week


            switch (dayNumber) {
                // Day numbers 0 to 6 map to the Saturday to Friday lines. Any other number is
                // skipped here, although it could still match the today check above. A repeated
                // day number overwrites the earlier entry's text.
                case 0:

                    tvSa.setText(show);
                    break;
                case 1:
                    tvSu.setText(show);


                    break;
                case 2:
                    tvMo.setText(show);

                    break;
                case 3:
                    tvTu.setText(show);

                    break;
                case 4:
                    tvWe.setText(show);

                    break;
                case 5:
                    tvTh.setText(show);

                    break;
                case 6:
                    tvFr.setText(show);

                    break;


            }
        }


    }


    /////////////////////////////OVERRIDES/////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments shopModel stays null, and init dereferences it without a check.
            shopModel = (ShopModel) getArguments().getSerializable(ARG_PARAM1);

        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field before init runs, because every findViewById in init goes
        // through it.
        view = inflater.inflate(R.layout.fragment_shop_details, container, false);
        init();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
