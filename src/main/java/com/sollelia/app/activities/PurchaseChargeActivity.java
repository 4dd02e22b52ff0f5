/*
 * Runs the screen for buying mobile charge. The user types, picks or recalls a number; the
 * operator is found from the digits or a logo tap; the server returns that operator's products;
 * and the user pays for a product or a custom amount through BuyCharging. Four stacked bottom
 * sheets (charge types, product list, selected product, custom amount) open and close each other
 * through their state callbacks, back presses and container taps. The fields operatorCode,
 * chargeType, filteredProducts and selectedProduct carry the choice from the operator listeners
 * through inquiryChargeProducts and refreshPage to dataCallBack and the pay buttons. Each onResume
 * rechecks the first stored successful payment by its reference number and reloads the
 * saved-number list through getBillId.
 */
package com.sollelia.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.adapters.CellphoneListAdapter;
import com.sollelia.app.adapters.MciPurchaseChargeListAdapter;
import com.sollelia.app.adapters.MtnPurchaseChargeListAdapter;
import com.sollelia.app.adapters.RightelPurchaseChargeListAdapter;
import com.sollelia.app.adapters.ShatelPurchaseChargeListAdapter;
import com.sollelia.app.adapters.TitlePackageTypeAdapter2;
import com.sollelia.app.adapters.ViewHolderPurchaseCharge;
import com.sollelia.app.bizlayer.BuyCharging;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.BillIdModel;
import com.sollelia.app.data.ChargeGroup;
import com.sollelia.app.data.ChargeProduct2;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.thirdparty.NumberTextWatcher;
import com.sollelia.app.utilities.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;

public class PurchaseChargeActivity extends CSActivity {
    /**
     * Charge type of the current choice. It is set to 4 or 11 when a custom-amount group is
     * tapped, or taken from the picked product in dataCallBack, and it is passed to BuyCharging.
     * dataCallBack only has titles for codes 0 to 5.
     */
    private int chargeType = 0;
    /**
     * Operator of the current number: 1, 2, 3 or 5 as in the constants below, or whatever
     * Tools.getOperatorType returns for other input. inquiryChargeProducts sends it as op_code and
     * reads it again when the reply arrives, to choose which product list to fill.
     */
    int operatorCode = 0;
    /**
     * False while the product list sheet is expanded. The type sheet's callbacks then set drags
     * back to expanded and swallow touches, so the type sheet stays open under the list.
     */
    private boolean isTochable = true;
    RelativeLayout crdChooseCharge;
    private AlertDialog dialog;
    /**
     * Static, so it holds the field found by the most recent init() of any instance of this
     * activity.
     */
    public static EditText etCellNumber;
    private ImageView imgBtnContact, imgBtnMySim, imgMci, imgMtn, imgShatel, imgRightel, backIcon;
    private ImageView imgLogoOprator, imgLogoOperator, imgCheckResponc;
    private ImageView imgMci2, imgMtn2, imgRightel2, imgShatel2;
    private TextView tvChargeTitle, tvCharge3gcardNumber, tvSimcardType;
    private TextView tvPackageAmount, tvDescription, tvSimDescription;
    TextView txtCostumTitle;
    private TextView tvPackageDesc, tvPackageType, tvMobileNumber, tvOperator;
    private TextView tvChargeAmount, tvCheckStatus, txtChargeType, txtAmountTitle;
    private TextView txtCharge3g;
    private ListView listViewChargeType;
    Editable mobileNumberEditable;
    BottomSheetBehavior bottomSheetBehaviorChargeTypebehavior;
    private CardView crdSelectedCharge;
    private View chargeTypeBottomSheet, customChargeTypeBottomSheet, bottomSheetchargeType, chargeShowItemSelected;
    BottomSheetBehavior bottomSheetBehaviorChargeselectedbehavior;
    BottomSheetBehavior bottomSheetCustomChargeTypebehavior;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    BottomSheetBehavior bottomSheetBehaviorChargeListbehavior;
    private RecyclerView recyclerView;
    private RecyclerView recyclerShowTypeSharge;
    private LayoutAnimationController animation;
    private RelativeLayout rlContainer;
    private CellphoneListAdapter cellphoneListAdapter;
    private DbManager dbManager;
    private Intent intent3;
    EditText customChargeInput;
    ChargeProduct2 selectedProduct;
    /**
     * selectedProductIndex and selectedGroupIndex come from dataCallBack. beforeOpCode and
     * afterOpCode are the operator types the number watcher compares, and every operator listener
     * resets beforeOpCode to 0.
     */
    int selectedGroupIndex, selectedProductIndex, afterOpCode, beforeOpCode;
    /**
     * Number the purchase is for. It is read again from etCellNumber when a product is picked,
     * when a product list is built and when the custom pay button is pressed, so later edits to
     * the field count.
     */
    private String userMobileNumber = "";
    /**
     * dataCallBack receives product picks from the operator list adapters, and cellphoneCallBack
     * receives actions on the saved-number list.
     */
    private DatasCallback dataCallBack, cellphoneCallBack;
    /**
     * The saved numbers of the last "favorites" reply that the list shows, after the filter of
     * getPhoneNumbers. cellphoneCallBack looks positions up in this list.
     */
    private List<BillIdModel> favoriteCells;
    /**
     * Receives "1" to show and "2" to hide the loading overlay. BuyCharging and the product
     * adapters are given it.
     */
    private DataCallback progressCallBack;
    private TransactionNewItemModel transactionModel;
    /**
     * Operator codes compared with operatorCode and with the operator values that the saved-number
     * list reports.
     */
    private final int shatelOperatorCode = 5;
    /**
     * Groups of the current operator's products, sorted in refreshPage. A position in the type
     * list indexes this list and chargeTypeTitles together.
     */
    ArrayList<ChargeGroup> chargeGroups;
    ArrayList<String> chargeTypeTitles = new ArrayList<>();
    private final int mciOperatorCode = 1;
    private final int mtnOperatorCode = 2;
    private final int rightelOperatorCode = 3;
    RecyclerView recyclerNumbers;
    /**
     * filteredProducts holds the products of the tapped group, and dataCallBack's positions index
     * into it. The four per-operator lists keep the last reply for each operator. onCreate creates
     * them empty so that a failed reply can clear them.
     */
    ArrayList<ChargeProduct2> filteredProducts, mciProducts, mtnProducts, rightelProducts, shatelProducts;

    /**
     * Collapses all four sheets and shows the choose-charge card again, which returns the screen
     * to number entry. Each operator listener calls this, so switching operator discards any open
     * list or selection.
     */
    private void VisibilityBottonSheet() {
        bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        crdChooseCharge.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the state of a stored successful payment by its reference number. If the
     * reply reports status 1, it switches the result views to the success texts and tick image.
     * onResume calls it only with a non-empty list.
     */
    private void checkrefNum(List<InquirySuccessPayModel> inquirySuccessPayModel) {
        JSONObject requestData = new JSONObject();
        try {
            // Only the first stored record's reference number is sent; later records are not
            // checked in this call.
            requestData.put("ref_no", inquirySuccessPayModel.get(0).getRefNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService contactUsService = new MasoudService(PurchaseChargeActivity.this,
                Statics.RESERVE_TRANSACTION_MTI,
                100011,
                requestData,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject responseObject) {

                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                        Type type = new TypeToken<TransactionNewItemModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        try {
                            // The result views are looked up here, on each reply, and not in init.
                            tvDescription = findViewById(R.id.tv_description);
                            tvCheckStatus = findViewById(R.id.tv_check_status);
                            imgCheckResponc = findViewById(R.id.img_check_responc);
                            // The reply's extra data carries the transaction as a JSON string
                            // under "detail", which is parsed into transactionModel. Any lookup or
                            // parse error is printed and leaves the views as they were.
                            String detail = responseObject.getExtraData().getString("detail");
                            transactionModel = gson.fromJson(detail, type);
                            // Any status other than 1 leaves the views unchanged.
                            if (transactionModel.getStatus() == 1) {
                                tvDescription.setText("پرداخت با موفقیت انجام شد...");
                                tvCheckStatus.setText("پرداخت موفق بود...");
                                imgCheckResponc.setImageResource(R.drawable.ic_tick_success);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void jobsWhenResultIsNull(String noResponseDescription) {

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                        // Shows the server's description, with no callback attached.
                        AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, responseObject.getDescription(), null, 3, null);
                        Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
                    }
                });
        contactUsService.launch();
    }

    /**
     * Sends one change to a saved number. reqtype "d" deletes entry fid, and "u" sets its title to
     * ftitle, as cellphoneCallBack uses them. On success the saved numbers are fetched again with
     * getBillId("0", 0), which rebuilds the adapter and favoriteCells.
     */
    final void deletAndUpdateBillQuiry(String reqType, String fid, String ftitle) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("fid", fid);
            requestData.put("ftitle", ftitle);
            requestData.put("reqtype", reqType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService contactUsService = new MasoudService(PurchaseChargeActivity.this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 800000, requestData, new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                getBillId("0", 0);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // Reply codes below 1000 show the server's own description; other codes are mapped
                // locally. For example, code 200 shows the description and code 1500 shows the
                // text from Tools.getErrorMessage.
                AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(PurchaseChargeActivity.this, responseObject.getRespCode()), null, 3, null);
                Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
            }

            @Override
            public void jobsWhenResultIsNull(String noResponseDescription) {

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // The loading overlay is hidden here. The success and failure callbacks do not
                // touch it.
                progressbarContainer.setVisibility(View.GONE);
            }
        });
        contactUsService.launch();
    }

    /**
     * Builds a launch intent that starts this screen as the root of a fresh task (NEW_TASK with
     * CLEAR_TASK). The devInit extra marks such launches, and onBackPressed checks it to call
     * returnHome().
     */
    public static Intent getIntent(Context context) {
        Intent trafficChargeIntent = new Intent(context, PurchaseChargeActivity.class);
        trafficChargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        trafficChargeIntent.putExtra("devInit", 1);
        return trafficChargeIntent;
    }

    /**
     * Finds the views, wires every listener and callback, and selects an operator for any
     * prefilled number. onCreate calls it after setContentView and before the sheet state
     * callbacks are registered.
     */
    private void init() {
        imgBtnContact = findViewById(R.id.act_purchase_charge2_img_contact);
        imgBtnMySim = findViewById(R.id.act_purchase_charge2_img_mysim);
        etCellNumber = findViewById(R.id.act_purchase_charge2_tv_cell_number);
        imgMci = findViewById(R.id.act_purchase_charge_img_mci);
        imgMci2 = findViewById(R.id.act_purchase_charge2_img_mci);
        imgShatel = findViewById(R.id.act_purchase_charge2_img_shatel);
        imgMtn = findViewById(R.id.act_purchase_charge2_img_mtn);
        imgMtn2 = findViewById(R.id.act_purchase_charge2_img_mtn2);
        imgRightel = findViewById(R.id.act_purchase_charge2_img_rightel);
        imgRightel2 = findViewById(R.id.act_purchase_charge2_img_rightel2);
        imgShatel2 = findViewById(R.id.act_purchase_charge2_img_shatel2);
        crdChooseCharge = findViewById(R.id.crd_choose_charge);
        // Stays disabled until etCellNumber changes; the number watcher enables it again.
        crdChooseCharge.setEnabled(false);
        chargeTypeBottomSheet = findViewById(R.id.charge_type_bottom_sheet);
        bottomSheetBehaviorChargeTypebehavior = BottomSheetBehavior.from(chargeTypeBottomSheet);
        // crdSelectedCharge is assigned again from chargeShowItemSelected a few steps down, so the
        // click listener is attached to that sheet's card.
        crdSelectedCharge = (CardView) chargeTypeBottomSheet.findViewById(R.id.crd_selected_charge);
        listViewChargeType = chargeTypeBottomSheet.findViewById(R.id.list_view_prefix_phone);
        txtChargeType = chargeTypeBottomSheet.findViewById(R.id.txt_charge_type);
        // A peek height of 0 makes a collapsed sheet show nothing. All four sheets use it, so
        // collapsed means hidden.
        bottomSheetBehaviorChargeTypebehavior.setPeekHeight(0);
        chargeShowItemSelected = findViewById(R.id.charge_show_item_selected);
        bottomSheetBehaviorChargeselectedbehavior = BottomSheetBehavior.from(chargeShowItemSelected);
        crdSelectedCharge = (CardView) chargeShowItemSelected.findViewById(R.id.crd_selected_charge);
        tvPackageDesc = chargeShowItemSelected.findViewById(R.id.tv_package_desc);
        // tvPackageAmount and tvChargeAmount refer to the same view, as do tvPackageDesc and
        // tvSimDescription.
        tvPackageAmount = chargeShowItemSelected.findViewById(R.id.tv_charge_amount);
        txtAmountTitle = chargeShowItemSelected.findViewById(R.id.txt_amount_title);
        Button btnPayOnBottomSheet = chargeShowItemSelected.findViewById(R.id.btn_pay);
        tvCharge3gcardNumber = chargeShowItemSelected.findViewById(R.id.tv_simcard_number);
        tvSimDescription = chargeShowItemSelected.findViewById(R.id.tv_package_desc);
        imgLogoOperator = chargeShowItemSelected.findViewById(R.id.img_logo);
        tvChargeAmount = chargeShowItemSelected.findViewById(R.id.tv_charge_amount);
        tvOperator = chargeShowItemSelected.findViewById(R.id.tv_operator);
        tvMobileNumber = chargeShowItemSelected.findViewById(R.id.tv_mobile_number);
        tvSimcardType = chargeShowItemSelected.findViewById(R.id.tv_simcard_type);
        tvPackageType = chargeShowItemSelected.findViewById(R.id.tv_package_type);
        bottomSheetBehaviorChargeselectedbehavior.setPeekHeight(0);
        customChargeTypeBottomSheet = findViewById(R.id.custome_charge_show);
        bottomSheetCustomChargeTypebehavior = BottomSheetBehavior.from(customChargeTypeBottomSheet);
        customChargeInput = customChargeTypeBottomSheet.findViewById(R.id.tv_custom_charge);
        Button showPayButton = customChargeTypeBottomSheet.findViewById(R.id.btn_pay_custom);
        // The amount typed here is read back through Tools.convertToNumber when the custom pay
        // button is pressed.
        customChargeInput.addTextChangedListener(new NumberTextWatcher(customChargeInput));
        txtCostumTitle = customChargeTypeBottomSheet.findViewById(R.id.txt_costum_title);
        customChargeInput.setEnabled(true);
        customChargeInput.setClickable(true);
        customChargeInput.requestFocus();
        bottomSheetCustomChargeTypebehavior.setPeekHeight(0);
        bottomSheetchargeType = findViewById(R.id.charge_type_phone_bottom_sheet);
        bottomSheetBehaviorChargeListbehavior = BottomSheetBehavior.from(bottomSheetchargeType);
        bottomSheetBehaviorChargeListbehavior.setPeekHeight(0);
        recyclerView = bottomSheetchargeType.findViewById(R.id.frg_mci_charge_recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        progressbarContainer = findViewById(R.id.loading_container);
        // Tapping the selected-product card while it is expanded over a collapsed product list
        // goes back to the product and type lists and collapses the selection.
        crdSelectedCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehaviorChargeListbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                }
            }
        });

        // Buys the product picked in dataCallBack with the current operatorCode and chargeType.
        // The two empty strings mark a non-custom purchase, unlike the "costum" call further down.
        btnPayOnBottomSheet.setOnClickListener(v -> new BuyCharging(this, operatorCode, chargeType, userMobileNumber, userMobileNumber, selectedProduct, label, progressCallBack, loadingProgressbar, "", "").attempt());
        showPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden 350 ms later, while the validation below runs at once.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
                    }
                }, 350);
                userMobileNumber = etCellNumber.getText().toString();
                String result = Tools.convertToNumber(customChargeInput.getText().toString());
                long res = 0;
                // res is the amount modulo 1000. It stays 0 for an empty result, which is reported
                // as missing just below.
                if (!result.equals("")) {
                    res = Long.parseLong(result) % 1000;
                }
                if (result.equals("")) {
                    customChargeInput.setError("مبلغ مورد نظر را وارد کنید.");
                } else {
                    // A digits-only amount must be at least 10000, a multiple of 1000 and at most
                    // 1000000, checked in that order. For 25500, res is 500 and the multiple error
                    // shows. For 25000, res is 0 and the purchase starts. 10000 and 1000000
                    // themselves pass.
                    if (TextUtils.isDigitsOnly(result)) {
                        if (Long.parseLong(result) < 10000)
                            customChargeInput.setError("حداقل مبلغ درخواستی " + Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum("10000")) + " ریال می باشد.");
                        else if (res != 0)
                            customChargeInput.setError(" مبلغ درخواستی می بایست ضریبی از " + Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum("1000")) + " ریال باشد.");
                        else if (Long.parseLong(result) > 1000000) {
                            customChargeInput.setError("حداکثر مبلغ درخواستی" + Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum("1000000")) + " ریال میباشد.");
                        } else {
                            // Custom purchase: the "costum" tag and the validated amount string go
                            // to BuyCharging, with the chargeType set when the group was tapped (4
                            // or 11).
                            new BuyCharging(PurchaseChargeActivity.this, operatorCode, chargeType, userMobileNumber, userMobileNumber, selectedProduct, label, progressCallBack, loadingProgressbar, "costum", result).attempt();
                        }
                    } else {
                        AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, "کاراکتر ناصحیح در مبلغ شناسایی شده است، \n لطفا با تیم پشتیبانی تماس بگیرید.", null, 3, null);
                        Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
                    }
                }
            }
        });

        // Called by the operator product adapters when a product is picked. strings[0] is the
        // position in filteredProducts and strings[1] is the group index. The selected-product
        // sheet is filled from that product.
        dataCallBack = new DatasCallback() {
            @Override
            public void onDataInserted(String... strings) {
                // The if has no braces, so only the sheet swap depends on the product list being
                // expanded. The index parsing and everything after it run on every call.
                if (bottomSheetBehaviorChargeListbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                        bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);}
                    // Both indexes must be integer strings; a non-number throws
                    // NumberFormatException.
                    selectedProductIndex = Integer.parseInt(strings[0]);
                    selectedGroupIndex = Integer.parseInt(strings[1]);
                    chargeType = filteredProducts.get(selectedProductIndex).getChargeType();
                    selectedProduct = filteredProducts.get(selectedProductIndex);
                    tvPackageAmount.setText(Tools.formatPriceToFarsi(String.valueOf(selectedProduct.getChargeAmount())) + "ریال");
                // Only operator 2 shows the amount label that includes value-added tax.
                if (operatorCode == mtnOperatorCode) {
                    txtAmountTitle.setText("مبلغ + ارزش افزوده:");
                } else
                    txtAmountTitle.setText("مبلغ:");
                String chargeTypeTitle = "";
                // Code 1 gets a different title for operator 3 than for the other operators. Codes
                // outside 0 to 5, such as 11, leave the title empty.
                switch (chargeType) {
                    case 0:
                        chargeTypeTitle = "شارژ مستقیم";
                        break;
                    case 1:
                        if (operatorCode == rightelOperatorCode) {
                            chargeTypeTitle = "شارژ شورانگیز";
                        } else {
                            chargeTypeTitle = "شارژ شگفت انگیز";
                        }
                        break;
                    case 2:
                        chargeTypeTitle = "شارژ جوانان";
                        break;
                    case 3:
                        chargeTypeTitle = "شارژ بانوان";
                        break;
                    case 4:
                        chargeTypeTitle = "شارژ دلخواه";
                        break;
                    case 5:
                        chargeTypeTitle = "رمز شارژ";
                        break;
                }
                tvPackageType.setText(chargeTypeTitle);
                userMobileNumber = etCellNumber.getText().toString();
                tvMobileNumber.setText(userMobileNumber);
                // Sets the operator name for codes 1, 2, 3 and 5. Any other code keeps the
                // previous text.
                if (operatorCode == mciOperatorCode) {
                    tvOperator.setText("همراه اول");
                }
                if (operatorCode == mtnOperatorCode) {
                    tvOperator.setText("ایرانسل");                }
                if (operatorCode == rightelOperatorCode) {
                    tvOperator.setText("رایتل");
                }
                if (operatorCode == shatelOperatorCode) {
                    tvOperator.setText("شاتل");
                }
        }
        };

        // values holds [0] number, [1] operator code as an int string, [2] action and [3] list
        // position, as CellphoneListAdapter reports them. Unknown actions are ignored.
        cellphoneCallBack = new DatasCallback() {
            @Override
            public void onDataInserted(String... values) {
                if (values[2].equalsIgnoreCase("click")) {
                    etCellNumber.setText(values[0]);
                    // The saved entry's operator code is used as given. Setting the text also runs
                    // the number watcher, which may select an operator again from the digits.
                    operatorOnClickServer(Integer.parseInt(values[1]));
                } else if (values[2].equalsIgnoreCase("delete")) {
                    // Delete asks for confirmation first. Only the dialog's confirm callback sends
                    // action "d" for the entry at values[3].
                    Tools.displaySafeDialog(PurchaseChargeActivity.this, new AnnounceDialog(PurchaseChargeActivity.this, "آیا از حذف شماره تلفن همراه اطمینان دارید؟",
                            v -> deletAndUpdateBillQuiry("d", favoriteCells.get(Integer.parseInt(values[3])).getId(), favoriteCells.get(Integer.parseInt(values[3])).getTitle()), 1, null));
                } else if (values[2].equalsIgnoreCase("clickTitle")) {
                    String index = values[3];
                    // The typed title is sent with action "u". Ignoring the dialog opens a new
                    // PurchaseChargeActivity; this one is not finished.
                    Tools.displaySafeDialog(PurchaseChargeActivity.this, new InputDialog(PurchaseChargeActivity.this, "ویرایش عنوان تلفن همراه", 0, 0, false,
                            title -> {
                                deletAndUpdateBillQuiry("u", favoriteCells.get(Integer.parseInt(index)).getId(), title);
                                // After a rename, the number field loses focus and the keyboard is
                                // hidden.
                                etCellNumber.clearFocus();
                                Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
                            },
                            s -> startActivity(new Intent(PurchaseChargeActivity.this, PurchaseChargeActivity.class)), "ثبت"));
                }
            }
        };

        // Values other than 1 and 2 are ignored; a non-numeric value throws.
        progressCallBack = data -> {
            switch (Integer.parseInt(data)) {
                case 1:
                    progressbarContainer.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progressbarContainer.setVisibility(View.GONE);
                    break;
            }
        };
        // The text is set before the watcher is added below, so it triggers no operator detection.
        // The check at the end of init does that instead.
        etCellNumber.setText(Statics.getDefaultInputData("mobile_numbers"));
        animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setHasFixedSize(true);
        imgMci.setOnClickListener(mciClickListener);
        imgShatel.setOnClickListener(shatelClickListener);
        imgMtn.setOnClickListener(mtnClickListener);
        imgRightel.setOnClickListener(rightelClickListener);
        // Pull-to-refresh runs the current operator's listener again, which only resets the sheets
        // and logos. Products are fetched again only through the choose-charge card. The spinner
        // is stopped at once.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (operatorCode == mciOperatorCode) {
                mciClickListener.onClick(imgMci);
            } else if (operatorCode == mtnOperatorCode) {
                mtnClickListener.onClick(imgMtn);
            } else if (operatorCode == rightelOperatorCode) {
                rightelClickListener.onClick(imgRightel);
            } else if (operatorCode == shatelOperatorCode) {
                shatelClickListener.onClick(imgShatel);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        });
        imgBtnMySim.setOnClickListener(v -> {
            // Setting the text runs the number watcher, so an 11-character number selects its
            // operator.
            etCellNumber.setText(Statics.getMobileNumber());
        });

        imgBtnContact.setOnClickListener(view -> {
            // Without contacts permission, the overlay service is stopped while the system prompt
            // shows, and the request uses code 17. onRequestPermissionsResult starts the service
            // again when its setting is on, and opens the picker if permission was granted.
            if (ContextCompat.checkSelfPermission(PurchaseChargeActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                if (Tools.isMyServiceRunning(PurchaseChargeActivity.this, MosiVerticalOverlayShowingService.class)) {
                    stopService(intent3);
                }
                ActivityCompat.requestPermissions(PurchaseChargeActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 17);
            } else {
                // With permission, the overlay service is started if its setting is on and it is
                // not running. The phone picker then opens with request code 100, which
                // onActivityResult handles.
                if (Statics.getVerticalOverlayShowingService()) {
                    if (!Tools.isMyServiceRunning(PurchaseChargeActivity.this, MosiVerticalOverlayShowingService.class)) {
                        startService(intent3);
                    }
                }
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 100);
            }
        });
        // Detects the operator from the typed number. afterTextChanged compares afterOpCode with
        // beforeOpCode. Every operator listener resets beforeOpCode to 0, and beforeTextChanged
        // updates it only while it is non-zero, so any 11-character text with a non-zero operator
        // type calls operatorOnClick.
        etCellNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each change enables the choose-charge card, which init disabled.
                crdChooseCharge.setEnabled(true);
                mobileNumberEditable = editable;
                afterOpCode = Tools.getOperatorType(editable.toString());
                // Shorter or longer text only updates afterOpCode. An operator is chosen only at
                // exactly 11 characters.
                if (editable.toString().length() == 11)
                    if (beforeOpCode != afterOpCode) {
                        operatorOnClick(editable.toString());
                    }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (charSequence.toString().length() == 11)
                    if (beforeOpCode != 0) {
                        beforeOpCode = Tools.getOperatorType(charSequence.toString());
                        crdChooseCharge.setClickable(true);
                        crdChooseCharge.setEnabled(true);
                        crdChooseCharge.setActivated(true);
                    }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                crdChooseCharge.setEnabled(true);
            }
        });
        // Hides the keyboard, then after 100 ms checks the number and starts a product inquiry for
        // the current operatorCode. An empty or invalid number only sets an error on the field and
        // stops there.
        crdChooseCharge.setOnClickListener(view -> {
            Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (etCellNumber.getText().toString().equals("")) {
                        etCellNumber.setError("ابتدا شماره تلفن همراه معتبر وارد کنید.");
                        return;
                    } else if (!Tools.getCellNumberValidate(etCellNumber.getText().toString())) {
                        etCellNumber.setError("شماره تلفن همراه وارد شده نامعتبر است.");
                        return;
                    }
                    // The card's visibility is toggled here. inquiryChargeProducts then hides it
                    // after launching the request, so it ends hidden either way.
                    if (crdChooseCharge.getVisibility() == View.VISIBLE) {
                        crdChooseCharge.setVisibility(View.GONE);
                    } else {
                        crdChooseCharge.setVisibility(View.VISIBLE);
                    }
                    etCellNumber.setError(null);
                    inquiryChargeProducts();
                    if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    // The type sheet opens at once, before the reply arrives; refreshPage fills
                    // its list when the products come in.
                    if (bottomSheetBehaviorChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                }
            }, 100);
        });
        // A prefilled number selects its operator here, because its text was set before the
        // watcher existed.
        if (!etCellNumber.getText().toString().equals("")) {
            operatorOnClick(etCellNumber.getText().toString());
        }
    }

    /**
     * Derives the operator from the number and runs that operator's listener. operatorCode is
     * updated for any input, but the listener runs and userMobileNumber changes only for a valid
     * 11-character number. For a 10-character number, only operatorCode changes.
     */
    private void operatorOnClick(String s) {
        String mobileNumber = s.toString();
        operatorCode = Tools.getOperatorType(mobileNumber);
        if (mobileNumber.length() == 11) {
            if (Tools.getCellNumberValidate(mobileNumber)) {
                userMobileNumber = mobileNumber;
                switch (operatorCode) {
                    case mciOperatorCode:
                        mciClickListener.onClick(imgMci);
                        break;
                    case mtnOperatorCode:
                        mtnClickListener.onClick(imgMtn);
                        break;
                    case rightelOperatorCode:
                        rightelClickListener.onClick(imgRightel);
                        break;
                    case shatelOperatorCode:
                        shatelClickListener.onClick(imgShatel);
                        break;
                }
            }
        }
    }

    /**
     * Runs the listener for an already known code, as the saved-number list reports it, without
     * checking the number. The parameter hides the field; the listener itself sets operatorCode.
     * Codes other than 1, 2, 3 and 5 do nothing.
     */
    final void operatorOnClickServer(int operatorCode) {
        switch (operatorCode) {
            case mciOperatorCode:
                mciClickListener.onClick(imgMci);
                break;
            case mtnOperatorCode:
                mtnClickListener.onClick(imgMtn);
                break;
            case rightelOperatorCode:
                rightelClickListener.onClick(imgRightel);
                break;
            case shatelOperatorCode:
                shatelClickListener.onClick(imgShatel);
                break;
        }
    }

    /**
     * Each operator listener resets beforeOpCode, sets operatorCode, closes every sheet, and
     * highlights the chosen operator's logo while showing the smaller _30 variants for the others.
     * None of them fetch products.
     */
    View.OnClickListener mciClickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            beforeOpCode = 0;
            operatorCode = mciOperatorCode;
            VisibilityBottonSheet();
            // A background resource of 0 removes the drawable from that image.
            imgMtn.setBackgroundResource(0);
            imgShatel.setBackgroundResource(0);
            imgRightel.setBackgroundResource(0);
            imgMtn2.setBackgroundResource(R.drawable.irancell_30);
            imgMci.setBackgroundResource(R.drawable.hamrah_avval_logo);
            imgRightel2.setImageResource(R.drawable.rightel_30);
            imgShatel2.setImageResource(R.drawable.shatel_30);

        }
    };
    View.OnClickListener mtnClickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            beforeOpCode = 0;
            operatorCode = mtnOperatorCode;
            VisibilityBottonSheet();
            imgShatel.setBackgroundResource(0);
            imgRightel.setBackgroundResource(0);
            imgMtn.setBackgroundResource(0);
            imgMci.setBackgroundResource(R.drawable.hamrah_avval_logo_30);
            imgMtn2.setBackgroundResource(R.drawable.irancell_100);
            imgRightel2.setImageResource(R.drawable.rightel_30);
            imgShatel2.setImageResource(R.drawable.shatel_30);
        }
    };
    View.OnClickListener rightelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            beforeOpCode = 0;
            operatorCode = rightelOperatorCode;
            VisibilityBottonSheet();
            imgShatel.setBackgroundResource(0);
            imgRightel.setBackgroundResource(0);
            imgMtn.setBackgroundResource(0);
            imgMci.setBackgroundResource(R.drawable.hamrah_avval_logo_30);
            imgMtn2.setBackgroundResource(R.drawable.irancell_30);
            imgRightel2.setImageResource(R.drawable.rightel_100);
            imgShatel2.setImageResource(R.drawable.shatel_30);
        }
    };
    View.OnClickListener shatelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            beforeOpCode = 0;
            operatorCode = shatelOperatorCode;
            VisibilityBottonSheet();
            imgShatel.setBackgroundResource(0);
            imgRightel.setBackgroundResource(0);
            imgMtn.setBackgroundResource(0);
            imgMci.setBackgroundResource(R.drawable.hamrah_avval_logo_30);
            imgMtn2.setBackgroundResource(R.drawable.irancell_30);
            imgRightel2.setImageResource(R.drawable.rightel_30);
            imgShatel2.setImageResource(R.drawable.shatel_100);
        }
    };

    /**
     * Rebuilds the type list from one operator's products and opens the type sheet. Groups come
     * from ChargeGroup.getPackages, and their titles are matched against product charge types. A
     * tap on a group fills filteredProducts, then opens the custom-amount sheet for groups "4" and
     * "11" or the product list sheet otherwise. An empty product list, as after a failed inquiry,
     * gives an empty type list.
     */
    final void refreshPage(ArrayList<ChargeProduct2> products, int productOperatorCode) {
        crdChooseCharge.setVisibility(View.GONE);
        txtChargeType.setText("");
        chargeGroups = ChargeGroup.getPackages(products);
        // Arrays.sort uses ChargeGroup's own ordering. That order becomes the type list's order,
        // so a tapped position indexes chargeGroups and chargeTypeTitles alike.
        ChargeGroup[] sortedGroups = chargeGroups.toArray(new ChargeGroup[chargeGroups.size()]);
        Arrays.sort(sortedGroups);
        chargeGroups = new ArrayList<>(Arrays.asList(sortedGroups));
        chargeTypeTitles = ChargeGroup.getchargeType(chargeGroups);
        // The logo follows the operatorCode field, while the adapter choice below follows
        // productOperatorCode. inquiryChargeProducts passes the code that matches operatorCode, so
        // the two agree on that path.
        switch (operatorCode) {
            case mciOperatorCode:
                imgLogoOperator.setImageResource(R.drawable.mci);
                break;
            case mtnOperatorCode:
                imgLogoOperator.setImageResource(R.drawable.mtn);
                break;
            case rightelOperatorCode:
                imgLogoOperator.setImageResource(R.drawable.rightel);
                break;
            case shatelOperatorCode:
                imgLogoOperator.setImageResource(R.drawable.shatel);
                break;
        }
        // Tap handler given to TitlePackageTypeAdapter2; data is the tapped position as a string.
        listViewChargeType.setAdapter(new TitlePackageTypeAdapter2(this, operatorCode, chargeTypeTitles, new DataCallback() {
            @Override
            public void onDataInserted(String data) {
                int position = Integer.parseInt(data);
                filteredProducts = new ArrayList<>();
                // For a group titled "1", filteredProducts keeps each product whose charge type is
                // 1, in reply order.
                for (int i = 0; i < products.size(); i++) {
                    if (chargeGroups.get(position).getGroupTitle().equalsIgnoreCase(String.valueOf(products.get(i).getChargeType()))) {
                        filteredProducts.add(products.get(i));
                    }
                }
                // Group "4" is the custom-amount case. chargeType becomes 4, and the custom sheet
                // replaces the type sheet only if it was collapsed.
                if (chargeGroups.get(position).getGroupTitle().equalsIgnoreCase("4")) {
                    txtChargeType.setText(chargeTypeTitles.get(position));
                    chargeType = 4;
                    if (bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                        txtCostumTitle.setText("شارژ دلخواه");
                    }
                } else if (chargeGroups.get(position).getGroupTitle().equalsIgnoreCase("11")) {
                    txtChargeType.setText(chargeTypeTitles.get(position));
                    // Group "11" also opens the custom sheet, with chargeType 11 and its own
                    // title. Unlike group "4", it leaves the container visibility as it was.
                    chargeType = Integer.parseInt(chargeGroups.get(position).getGroupTitle());
                    if (bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        txtCostumTitle.setText("پرداخت قبض سیم کارت دائمی");
                    }
                } else {
                    // Any other group shows its products in the list sheet, using the adapter for
                    // productOperatorCode.
                    txtChargeType.setText(chargeTypeTitles.get(position));
                    userMobileNumber = etCellNumber.getText().toString();
                    RecyclerView.Adapter<ViewHolderPurchaseCharge> myAdapter = null;
                    if (productOperatorCode == rightelOperatorCode) {
                        myAdapter = new RightelPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    } else if (productOperatorCode == mciOperatorCode) {
                        myAdapter = new MciPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    } else if (productOperatorCode == mtnOperatorCode) {
                        myAdapter = new MtnPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    } else if (productOperatorCode == shatelOperatorCode) {
                        myAdapter = new ShatelPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    }
                    recyclerView.setAdapter(myAdapter);
                    recyclerView.refreshDrawableState();
                    recyclerView.setLayoutManager(new LinearLayoutManager(PurchaseChargeActivity.this));
                    // The list sheet is expanded only from collapsed, and an expanded selection
                    // sheet is collapsed so that the new list is on top.
                    if (bottomSheetBehaviorChargeListbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                    if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                }
            }
        }));
        // The type sheet opens after each rebuild unless it is already open.
        if (bottomSheetBehaviorChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Tools.checkVisibilityContainer(rlContainer, true);
        }
        new ColorDrawable(getResources().getColor(R.color.black));
        listViewChargeType.setDividerHeight(0);
        // A second tap path through the ListView itself. It filters the same way, but groups "4"
        // and "11" share one branch here that sets no title text.
        listViewChargeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filteredProducts = new ArrayList<>();
                for (int i = 0; i < products.size(); i++) {
                    if (chargeGroups.get(position).getGroupTitle().equalsIgnoreCase(String.valueOf(products.get(i).getChargeType()))) {
                        filteredProducts.add(products.get(i));
                    }
                }
                if (chargeGroups.get(position).getGroupTitle().equalsIgnoreCase("4") || chargeGroups.get(position).getGroupTitle().equalsIgnoreCase("11")) {
                    chargeType = Integer.parseInt(chargeGroups.get(position).getGroupTitle());
                    if (bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                } else {
                    txtChargeType.setText(chargeTypeTitles.get(position));
                    userMobileNumber = etCellNumber.getText().toString();
                    RecyclerView.Adapter<ViewHolderPurchaseCharge> myAdapter = null;
                    if (productOperatorCode == rightelOperatorCode) {
                        myAdapter = new RightelPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    } else if (productOperatorCode == mciOperatorCode) {
                        myAdapter = new MciPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    } else if (productOperatorCode == mtnOperatorCode) {
                        myAdapter = new MtnPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    } else if (productOperatorCode == shatelOperatorCode) {
                        myAdapter = new ShatelPurchaseChargeListAdapter(PurchaseChargeActivity.this, filteredProducts, userMobileNumber, label, progressCallBack, loadingProgressbar, dataCallBack);
                    }
                    recyclerView.setAdapter(myAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(PurchaseChargeActivity.this));
                    if (bottomSheetBehaviorChargeListbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        Tools.checkVisibilityContainer(rlContainer, true);
                    }
                    if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }
        });
    }

    /**
     * Left empty; purchases start from BuyCharging in the pay handlers.
     */
    @Override
    protected void attempt() throws Exception {
    }

    /**
     * Adds this screen's help entries in the order 1, 6, 3, 4, 5, 2, 7 of their string names.
     */
    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY1_TITLE), getString(R.string.KH_CHARGEINQUERY1_BODY), R.drawable.ic_buy_charge_blue));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY6_TITLE), getString(R.string.KH_CHARGEINQUERY6_BODY), 0));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY3_TITLE), getString(R.string.KH_CHARGEINQUERY3_BODY), 0));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY4_TITLE), getString(R.string.KH_CHARGEINQUERY4_BODY), R.drawable.ic_mobile));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY5_TITLE), getString(R.string.KH_CHARGEINQUERY5_BODY), R.drawable.ic_me));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY2_TITLE), getString(R.string.KH_CHARGEINQUERY2_BODY), R.drawable.ic_contact));
        helps.add(new HelpItem(getString(R.string.KH_CHARGEINQUERY7_TITLE), getString(R.string.KH_CHARGEINQUERY7_BODY), 0));
    }

    /**
     * Fetches the saved numbers. On a reply with resp code 0, it confirms the update and rebuilds
     * the number list from getPhoneNumbers. Every shown caller passes "0" and 0. onResume calls
     * it, so each resume with a 0 reply shows the confirmation again.
     */
    public void getBillId(final String serviceId, int reqType) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("serviceId", serviceId);
            requestData.put("reqtype", reqType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The overlay is shown before launch; the failure, null and received callbacks hide it.
        progressbarContainer.setVisibility(View.VISIBLE);
        MasoudService sendMessageService
                = new MasoudService(
                this, Statics.FINANCIAL_TRANSACTION_INIT_MTI,
                800000,
                requestData
                , new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                AnnounceDialog announceDialog;
                // A response that reaches the success callback with a non-zero resp shows
                // nothing here. jobsWhenResultReceived still hides the overlay.
                if (responseObject.getRespCode() == 0) {
                    progressbarContainer.setVisibility(View.GONE);
                    announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, "لیست تراکنش ها با موفقیت به روز شد", null, AnnounceDialog.TYPE_CONFIRM, null);
                    Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
                    // The adapter gets the filtered list and cellphoneCallBack, so the positions
                    // it reports match favoriteCells.
                    cellphoneListAdapter = new CellphoneListAdapter(PurchaseChargeActivity.this, getPhoneNumbers(responseObject), cellphoneCallBack);
                    recyclerNumbers.setAdapter(cellphoneListAdapter);
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, responseObject.getDescription(), null, 3, null);
                Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
            }

            @Override
            public void jobsWhenResultIsNull(String noResponseDescription) {
                progressbarContainer.setVisibility(View.GONE);
                AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, noResponseDescription, null, 3, null);
                Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }
        });
        sendMessageService.launch();
    }

    /**
     * Reads the saved numbers of the reply's "favorites" into favoriteCells and returns those the
     * list shows: operator "5" rows unless simType is "1", other operators' rows unless simType is
     * "0". favoriteCells then holds the same filtered list the adapter shows, so cellphoneCallBack
     * resolves adapter positions in it.
     */
    private List<BillIdModel> getPhoneNumbers(ResponseObject responseObject) {
        // Stays empty if the reply has no "favorites" key; the error is only printed.
        String favorites = "";
        try {
            favorites = responseObject.getExtraData().getString("favorites");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        favoriteCells = new Gson().fromJson(favorites, new TypeToken<ArrayList<BillIdModel>>() {
        }.getType());
        List<BillIdModel> filterList = new ArrayList<>();
        for (BillIdModel item : favoriteCells) {
            // For example, op "5" with simType "1" is dropped and op "1" with simType "0" is
            // dropped. Op "1" with simType "1" and op "5" with simType "0" are kept.
            if (item.getOp().equalsIgnoreCase("5")) {
                if (!item.getSimType().equalsIgnoreCase("1")) {
                    filterList.add(item);
                }
            } else if (!item.getSimType().equalsIgnoreCase("0")) {
                filterList.add(item);
            }
        }
        favoriteCells = filterList;
        return filterList;
    }

    /**
     * Requests the product list for operatorCode. On a reply, it stores the list in that
     * operator's field and calls refreshPage. After launching, it hides the card and keyboard and
     * raises the loading overlay above the other views.
     */
    protected void inquiryChargeProducts() {
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(etCellNumber.getText().toString())) {
            etCellNumber.setError("ابتدا شماره تلفن همراه معتبر وارد کنید.");
            focusView = etCellNumber;
            cancel = true;
        }
        etCellNumber.setError(null);

        if (cancel) {
            focusView.requestFocus();
        } else {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("op_code", operatorCode);
                // cell_no and req_type are sent empty, so the reply depends only on op_code.
                requestData.put("cell_no", "");
                requestData.put("req_type", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MasoudService chargeInquiryService = new MasoudService(PurchaseChargeActivity.this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 390000, requestData, new LaunchServiceTask() {

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                    try {
                        // ChargeProduct2.getSimChargeProducts2 parses the reply's pr_list string.
                        // A parse error is printed, and the previous list and screen stay in place
                        // because the field is assigned only after parsing.
                        switch (operatorCode) {
                            case mciOperatorCode:
                                mciProducts = (ChargeProduct2.getSimChargeProducts2(responseObject.getExtraData().getString("pr_list")));
                                refreshPage(mciProducts, mciOperatorCode);
                                break;
                            case mtnOperatorCode:
                                mtnProducts = (ChargeProduct2.getSimChargeProducts2(responseObject.getExtraData().getString("pr_list")));
                                refreshPage(mtnProducts, mtnOperatorCode);
                                break;
                            case rightelOperatorCode:
                                rightelProducts = (ChargeProduct2.getSimChargeProducts2(responseObject.getExtraData().getString("pr_list")));
                                refreshPage(rightelProducts, rightelOperatorCode);
                                break;
                            case shatelOperatorCode:
                                shatelProducts = (ChargeProduct2.getSimChargeProducts2(responseObject.getExtraData().getString("pr_list")));
                                refreshPage(shatelProducts, shatelOperatorCode);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                    // On failure the message is chosen as in deletAndUpdateBillQuiry. The
                    // operator's cached list is then emptied, and refreshPage shows an empty type
                    // list.
                    progressbarContainer.setVisibility(View.GONE);
                    AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, responseObject.getRespCode() < 1000 ? responseObject.getDescription() : Tools.getErrorMessage(PurchaseChargeActivity.this, responseObject.getRespCode()), null, 3, null);
                    Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
                    switch (operatorCode) {
                        case mciOperatorCode:
                            mciProducts.clear();
                            refreshPage(mciProducts, mciOperatorCode);
                            break;
                        case mtnOperatorCode:
                            mtnProducts.clear();
                            refreshPage(mtnProducts, mtnOperatorCode);
                            break;
                        case rightelOperatorCode:
                            rightelProducts.clear();
                            refreshPage(rightelProducts, rightelOperatorCode);
                            break;
                        case shatelOperatorCode:
                            shatelProducts.clear();
                            refreshPage(shatelProducts, shatelOperatorCode);
                            break;
                    }
                }

                @Override
                public void jobsWhenResultIsNull(String noResponseDescription) {
                    progressbarContainer.setVisibility(View.GONE);
                    AnnounceDialog announceDialog = new AnnounceDialog(PurchaseChargeActivity.this, noResponseDescription, null, 3, null);
                    Tools.displaySafeDialog(PurchaseChargeActivity.this, announceDialog);
                }

                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {
                    progressbarContainer.setVisibility(View.GONE);
                }
            });
            // These run right after launch, and jobsWhenResultReceived hides the overlay again
            // when a reply comes.
            chargeInquiryService.launch();
            crdChooseCharge.setVisibility(View.GONE);
            Tools.hideSoftKey(PurchaseChargeActivity.this, etCellNumber);
            progressbarContainer.bringToFront();
            progressbarContainer.invalidate();
            progressbarContainer.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_background));
        }
    }

    @SuppressLint("Recycle")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                String phoneNumber = null;
                String name = null;
                Uri uri = data.getData();
                if (uri != null)
                    cursor = getContentResolver().query(uri, null, null, null, null);
                // moveToFirst places the cursor on the picked row, which the reads below need.
                if (cursor != null)
                    cursor.moveToFirst();
                int phoneIndex = 0, nameIndex = 0;
                if (cursor != null)
                    phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                if (cursor != null)
                    nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                // normalize the picked number to the local 0-prefixed form
                if (cursor != null)
                    phoneNumber = cursor.getString(phoneIndex).replaceAll("\\s", "").replace("-", "").replace("+98", "0").replace("0098", "0").trim();
                if (cursor != null)
                    name = cursor.getString(nameIndex);
                // Setting the text runs the number watcher, so an 11-character result selects its
                // operator. A null number (no cursor) clears the field.
                etCellNumber.setText(phoneNumber);
                Statics.setLastSelectedContactName(name);
                Statics.setLastSelectedContactNumber(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Closes one sheet level per press. A shown selection goes back to the product and type lists.
     * An open product list collapses with a push animation. The custom sheet collapses and the
     * type sheet reopens 500 ms later. An open type sheet collapses back to the card. Only when
     * nothing is open does the default back run.
     */
    @Override
    public void onBackPressed() {
        // getIntent() here is Activity's launch intent, not the static factory. For factory
        // launches returnHome() runs, and the chain below still runs after it.
        if (getIntent().hasExtra("devInit")) {
            returnHome();
        }
        Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
        if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (bottomSheetBehaviorChargeListbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Animation animationSlidUp = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
            Animation animationSlidDown = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animationSlidUp);
            animationSet.addAnimation(animationSlidDown);
            bottomSheetchargeType.setAnimation(animationSet);
        } else if (bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
            bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }, 500);
        } else if (bottomSheetBehaviorChargeTypebehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            crdChooseCharge.setVisibility(View.VISIBLE);
            // The saved-number list is redrawn when the screen returns to number entry.
            if (cellphoneListAdapter != null)
                cellphoneListAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the screen. It clears type "3" notifications, builds the toolbar, runs init,
        // then registers container taps and the state callbacks that chain the sheets together.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_charge);
        // intent3 targets the overlay service; the contact button and onRequestPermissionsResult
        // stop and start the service with it.
        intent3 = new Intent(PurchaseChargeActivity.this, MosiVerticalOverlayShowingService.class);
        dbManager = new DbManager(this);
        // Cancels each stored type "3" notification by its id, then deletes those rows, so opening
        // this screen clears them.
        List<Notification> notifications = dbManager.selectNotificationType("3");
        NotificationManagerCompat nCompat = NotificationManagerCompat.from(this);
        for (Notification n : notifications) {
            nCompat.cancel(n.getId());
        }
        dbManager.deleteNotification("3");
        ToolbarMenu();
        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        init();
        // Tapping the container acts on the first open sheet in the order list, type, selection,
        // custom. The list and type sheets collapse, the selection returns to the lists, and the
        // custom sheet collapses and refocuses its input after 500 ms. In every case the number
        // field takes focus after 500 ms with the keyboard hidden.
        rlContainer.setOnClickListener(view -> {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etCellNumber.requestFocus();
                    Tools.hideSoftKey(PurchaseChargeActivity.this, etCellNumber);
                }
            }, 500);
            if (bottomSheetBehaviorChargeListbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bottomSheetBehaviorChargeTypebehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorChargeselectedbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetCustomChargeTypebehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
                Handler h2 = new Handler();
                h2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customChargeInput.requestFocus();
                    }
                }, 500);
            }
        });
        // Created after init and before any inquiry can reply, so the failure path can clear them.
        mciProducts = new ArrayList<>();
        mtnProducts = new ArrayList<>();
        rightelProducts = new ArrayList<>();
        shatelProducts = new ArrayList<>();
        // Whenever the selection sheet collapses, the type and list sheets reopen beneath it. The
        // back press and container tap rely on this to return to the product list.
        bottomSheetBehaviorChargeselectedbehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Tools.checkVisibilityContainer(rlContainer, true);
                    bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        bottomSheetCustomChargeTypebehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetBehaviorChargeListbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {


            }
        });

        bottomSheetBehaviorChargeTypebehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The card and container come back only when the selection and custom sheets are
                // both collapsed too.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (bottomSheetBehaviorChargeselectedbehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && bottomSheetCustomChargeTypebehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        Tools.checkVisibilityContainer(rlContainer, false);
                        crdChooseCharge.setVisibility(View.VISIBLE);
                    }
                }
                // While the product list is open, a drag on the type sheet is set back to expanded
                // and the list sheet's view is disabled.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    if (!isTochable) {
                        bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetchargeType.setFocusable(false);
                        bottomSheetchargeType.setClickable(false);
                        bottomSheetchargeType.setEnabled(false);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Each slide installs a touch listener on the sheet. While isTochable is true it
                // passes all events on; otherwise it consumes every event except ACTION_DOWN.
                bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isTochable) {
                            return false;
                        } else
                            return MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_DOWN;
                    }
                });
            }
        });
        // Expanding the product list opens the type sheet under it and locks them through
        // isTochable and the disabled list view. Collapsing the list unlocks them.
        bottomSheetBehaviorChargeListbehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    isTochable = true;
                    bottomSheetchargeType.setFocusable(true);
                    bottomSheetchargeType.setClickable(true);
                    bottomSheetchargeType.setEnabled(true);
                    Log.i("log000", "STATE_COLLAPSED");
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Log.i("log000", "STATE_EXPANDED");
                    isTochable = false;
                    bottomSheetchargeType.setFocusable(false);
                    bottomSheetchargeType.setClickable(false);
                    bottomSheetchargeType.setEnabled(false);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {


            }
        });
        // When the custom sheet collapses, this hides the keyboard and shows the container. After
        // 400 ms it clears the amount and its error and reopens the type sheet.
        bottomSheetCustomChargeTypebehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Tools.hideSoftKeyboard(PurchaseChargeActivity.this);
                    Tools.checkVisibilityContainer(rlContainer, true);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customChargeInput.setText("");
                            customChargeInput.setError(null);
                            bottomSheetBehaviorChargeTypebehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }, 400);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // The number field starts unfocused, with the keyboard hidden.
        etCellNumber.clearFocus();
        Tools.hideSoftKey(PurchaseChargeActivity.this, etCellNumber);
        // Found after init. getBillId's success callback, first reached through onResume, sets its
        // adapter.
        recyclerNumbers = (RecyclerView) findViewById(R.id.recyclerNumbers);
        recyclerNumbers.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The overlay service is restarted for any request code when its setting is on. Only code 17
     * with a granted first result opens the phone picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Statics.getVerticalOverlayShowingService()) {
            if (!Tools.isMyServiceRunning(PurchaseChargeActivity.this, MosiVerticalOverlayShowingService.class)) {
                startService(intent3);
            }
        }
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 100);
            }
        }
    }


    /**
     * Each resume checks the first stored successful-payment record, if there is one, and reloads
     * the saved numbers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            List<InquirySuccessPayModel> su = LitePal.findAll(InquirySuccessPayModel.class);
            if (su != null) {
                if (su.size() > 0) {
                    // Reached only with at least one record, which checkrefNum needs for get(0).
                    checkrefNum(su);
                }
            }
        } catch (LitePalSupportException e) {
            // A LitePal error is logged, and the saved-number reload below still runs.
            Log.e("init_success_pay ", e.getLocalizedMessage());
            e.printStackTrace();
        }

        getBillId("0", 0);

    }
}
