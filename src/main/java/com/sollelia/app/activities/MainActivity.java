/*
 * Runs the app's main menu: three top-level cards, each opening a submenu of three cards that
 * launch other activities. Menu changes are animated in two phases: the visible cards play their
 * out animations, then a handler posted about 500 ms later swaps the layouts' visibility and plays
 * the in animations on the new cards. onBackPressed reverses a submenu the same way, and only
 * leaves the activity from the top level. onCreate also asks the server to record a point and
 * keeps the returned next time in Statics. It starts floating overlay services when their Statics
 * flags are set and drawing over apps is allowed, and warns about rooted or emulated devices.
 * Statics also holds the foreground flag that onPause and onResume keep current.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.HelpDialog;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.services.OverlayShowingService2;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Overlay-permission prompt built by initDialog. checkRunningOverlayButtonService shows this
     * field, so initDialog has to run before it, as onCreate does. The dialog's own button
     * handlers dismiss it through this same field.
     */
    private Dialog dialog;
    /**
     * Request code for the overlay settings screen. onActivityResult checks it so that results
     * from other screens do not trigger the overlay services.
     */
    public static final int REQUEST_CODE = 1101;
    /**
     * Help pages shown by the help icon, filled in onCreate with three entries in display order.
     */
    private ArrayList<HelpItem> helps;

    /**
     * Top-level cards. mainItemShow animates them, and their clickable children switch to the
     * operator, bill or reports submenu.
     */
    private CardView crdOperator, crdBill, crdReports;
    /**
     * Operator submenu cards, animated in by the main_menu_Rlt_01 click and out by onBackPressed.
     */
    private CardView crdCharge, crdInternet, crdSimcard;
    /**
     * Bill submenu cards, animated in by the main_menu_Rlt_02 click and out by onBackPressed.
     */
    private CardView crdServiceBill, crdMobileBill, crdCarPenalty;
    /**
     * Reports submenu cards, animated in by the main_menu_Rlt_03 click and out by onBackPressed.
     */
    private CardView crdPinCharge, crdSimcards, crdTransaction;

    /**
     * Four container layouts. Every transition sets all four visibilities, so after each delayed
     * swap exactly one of them is VISIBLE. onBackPressed relies on this to tell which menu is
     * showing.
     */
    private View layoutMain, layoutOperator, layoutBill, layoutReports;

    /**
     * The same three in animations are reused by whichever three cards are showing. The suffix
     * matches the card's position, first, second or third, in each menu.
     */
    private Animation in, in02, in03, in04;
    /**
     * Out animations, paired by position with the in animations above and played before a layout
     * is hidden.
     */
    private Animation out, out02, out03, out04;

    /**
     * Reports a point to the server with an empty JSON body, using the transaction and processing
     * codes from Statics. Only the success callback does any work; failure, null and received
     * results are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private void submitPoint() {
        new MasoudService(this, Statics.RESERVE_TRANSACTION_MTI, Statics.POINT_SUBMIT_PR_CODE,
                new JSONObject(), new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                // Reads next_point_time from the response's extra data and parses it with the
                // Date(String) constructor. A missing key or an unparsable value throws here, and
                // the exception is logged, so the stored next time keeps its earlier value.
                try {
                    String nextTime = responseObject.getExtraData().getString("next_point_time");
                    Statics.setNextKarenTime(new Date(nextTime));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
            }

            @Override
            public void jobsWhenResultIsNull(String error) {
            }
        }).launch();
    }

    /**
     * Acts only if at least one overlay service flag is set in Statics. Below API 23 there is no
     * runtime overlay permission, so the services start at once. From API 23 they start only when
     * canDrawOverlays is already granted; otherwise the prompt dialog is shown and the decision is
     * left to the user.
     */
    private void checkRunningOverlayButtonService() {
        if (Statics.getVerticalOverlayShowingService() || Statics.getOverlayService2()) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))) {

                runningOverlayButtonService();
            } else
                Tools.displaySafeDialog(this, dialog);
        }
    }

    /**
     * Builds the overlay prompt. The accept handler opens the system overlay-permission screen for
     * this package through startActivityForResult, and its result comes back to onActivityResult
     * with REQUEST_CODE. The decline handler clears both service flags in Statics, so later checks
     * skip the prompt and no overlay service is started.
     */
    private void initDialog() {
        dialog = new AnnounceDialog(this,
                "آیا مایل به فعالسازی دکمه شناور اپلیکیشن کاپ هستید؟",
                view -> {
                    Intent i = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The package: URI makes the settings screen open on this app's own entry
                        // rather than on the full list of apps.
                        i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                        dialog.dismiss();
                    }
                    startActivityForResult(i, REQUEST_CODE);
                },
                1,
                view -> {
                    Statics.setVerticalOverlayShowingService(false);
                    Statics.setOverlayService2(false);
                    dialog.dismiss();
                });
    }

    /**
     * Plays the in or out animation on the three top-level cards. It only animates and never
     * changes visibility; callers switch the layouts in a delayed handler once the out animation
     * has had time to run.
     */
    private void mainItemShow(boolean isVisible) {
        if (isVisible) {
            crdOperator.startAnimation(in);
            crdBill.startAnimation(in02);
            crdReports.startAnimation(in03);
        } else {
            crdOperator.startAnimation(out);
            crdBill.startAnimation(out02);
            crdReports.startAnimation(out03);
        }
    }

    /**
     * Starts each overlay service whose Statics flag is set. The isMyServiceRunning check avoids
     * sending another start request to a service that is already running. The two services are
     * checked independently, so both may start.
     */
    private void runningOverlayButtonService() {
        if (Statics.getVerticalOverlayShowingService())
            if (!Tools.isMyServiceRunning(this, MosiVerticalOverlayShowingService.class))
                startService(new Intent(this, MosiVerticalOverlayShowingService.class));
        if (Statics.getOverlayService2())
            if (!Tools.isMyServiceRunning(this, OverlayShowingService2.class))
                startService(new Intent(this, OverlayShowingService2.class));
    }

    private void startActivity(int i) {
        Intent intent = null;
        switch (i) {
            case 0:
                intent = new Intent(MainActivity.this, MobileBillPaymentInitiateActivity.class);
                intent.putExtra("iswallet_bill", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                    return;
                }
                break;
            case 1:
                intent = new Intent(MainActivity.this, BillPaymentActivity.class);
                intent.putExtra("iswallet_bill", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                    return;
                }
                break;
            case 2:
                intent = new Intent(MainActivity.this, PurchaseChargeActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                    return;
                }
                break;
            case 3:
                intent = new Intent(MainActivity.this, CarPenaltyBillPaymentActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                    return;
                }
                break;
            case 4:
                intent = new Intent(MainActivity.this, Purchase3GPackageInitiateActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                    return;
                }
                break;
            case 5:
                intent = new Intent(MainActivity.this, PurchaseSimcardInitiate2Activity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                    return;
                }
                break;
            default:
                return;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user may leave the settings screen without granting the permission, so
        // canDrawOverlays is checked again. If it is still denied, nothing starts and the prompt
        // is not shown again here.
        if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this))
                runningOverlayButtonService();
        }
    }

    @Override
    public void onBackPressed() {
        if (layoutBill.getVisibility() == View.VISIBLE) {
            crdServiceBill.startAnimation(out);
            crdMobileBill.startAnimation(out02);
            crdCarPenalty.startAnimation(out03);
            // Handler() binds to the main looper because the back press runs on the UI thread, so
            // the posted visibility changes also run there.
            new Handler().postDelayed(() -> {
                    layoutMain.setVisibility(View.VISIBLE);
                    layoutBill.setVisibility(View.GONE);
                    layoutOperator.setVisibility(View.GONE);
                    layoutReports.setVisibility(View.GONE);
                    mainItemShow(true);
            }, 500);
        } else if (layoutOperator.getVisibility() == View.VISIBLE) {
            crdCharge.startAnimation(out);
            crdInternet.startAnimation(out02);
            crdSimcard.startAnimation(out03);
            new Handler().postDelayed(() -> {
                    mainItemShow(true);
                    layoutMain.setVisibility(View.VISIBLE);
                    layoutBill.setVisibility(View.GONE);
                    layoutOperator.setVisibility(View.GONE);
                    layoutReports.setVisibility(View.GONE);
            }, 500);
        } else if (layoutReports.getVisibility() == View.VISIBLE) {
            crdPinCharge.startAnimation(out);
            crdSimcards.startAnimation(out02);
            crdTransaction.startAnimation(out03);
            new Handler().postDelayed(() -> {
                    mainItemShow(true);
                    layoutMain.setVisibility(View.VISIBLE);
                    layoutBill.setVisibility(View.GONE);
                    layoutOperator.setVisibility(View.GONE);
                    layoutReports.setVisibility(View.GONE);
            }, 500);
        } else {
            // At the top level the main cards animate out first. The default back action, which
            // finishes the activity, is deferred 300 ms so that the animation can play.
            mainItemShow(false);
            Handler handler = new Handler();
            handler.postDelayed(super::onBackPressed, 300);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Example: tapping main_menu_Rlt_01 animates out the top-level cards. After 500 ms
            // only layoutOperator is visible, and the charge, internet and simcard cards animate
            // in.
            case R.id.main_menu_Rlt_01:
                mainItemShow(false);
                new Handler().postDelayed(() -> {
                        layoutMain.setVisibility(View.GONE);
                        layoutBill.setVisibility(View.GONE);
                        layoutOperator.setVisibility(View.VISIBLE);
                        layoutReports.setVisibility(View.GONE);

                        crdCharge.startAnimation(in);
                        crdInternet.startAnimation(in02);
                        crdSimcard.startAnimation(in03);
                }, 500);
                break;
            case R.id.main_menu_operator_Rlt_01: //Charge
                intent = new Intent(this, PurchaseChargeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.main_menu_operator_Rlt_02: //3G/Internet package
                intent = new Intent(this, Purchase3GPackageInitiateActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.main_menu_operator_Rlt_03: //Simcard New
                intent = new Intent(this, PurchaseSimcardInitiate2Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Same sequence as above, but it ends with layoutBill visible and the service, mobile
            // and car-penalty cards animating in.
            case R.id.main_menu_Rlt_02:
                mainItemShow(false);
                new Handler().postDelayed(() -> {
                        layoutMain.setVisibility(View.GONE);
                        layoutBill.setVisibility(View.VISIBLE);
                        layoutOperator.setVisibility(View.GONE);
                        layoutReports.setVisibility(View.GONE);

                        crdServiceBill.startAnimation(in);
                        crdMobileBill.startAnimation(in02);
                        crdCarPenalty.startAnimation(in03);
                }, 500);
                break;
            case R.id.main_menu_bill_Rlt_01: //Utilities
                intent = new Intent(this, BillPaymentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.main_menu_bill_Rlt_02: //Mobile
                intent = new Intent(this, MobileBillPaymentInitiateActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.main_menu_bill_Rlt_03: //Car
                intent = new Intent(this, CarPenaltyBillPaymentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Same sequence again, ending with layoutReports visible and the pin-charge, simcard
            // and transaction list cards animating in.
            case R.id.main_menu_Rlt_03:
                mainItemShow(false);
                new Handler().postDelayed(() -> {
                        layoutMain.setVisibility(View.GONE);
                        layoutBill.setVisibility(View.GONE);
                        layoutOperator.setVisibility(View.GONE);
                        layoutReports.setVisibility(View.VISIBLE);

                        crdPinCharge.startAnimation(in);
                        crdSimcards.startAnimation(in02);
                        crdTransaction.startAnimation(in03);
                }, 500);
                break;
            case R.id.main_menu_reports_Rlt_01:
                intent = new Intent(this, PinChargeListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.main_menu_reports_Rlt_02:
                intent = new Intent(this, SimcardListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.main_menu_reports_Rlt_03:
                intent = new Intent(this, TransactionListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KarenApplication.checkLanguage(this);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // Content transitions require API 21, which is why the method is annotated with
        // RequiresApi for LOLLIPOP.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_main_new);

        // Actionbar Inflation
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default title and home icon with the inflated main_actionbar layout. That
        // layout holds the help icon looked up further down.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View customActionBar = getLayoutInflater().inflate(R.layout.main_actionbar, null);
        actionBar.setCustomView(customActionBar);
        Toolbar bar = (Toolbar) customActionBar.getParent();

        // Submit Point
        submitPoint();

        in = AnimationUtils.loadAnimation(this, R.anim.show_main_item);
        // Loads the in and out animations into fields once, so each menu change reuses them
        // instead of loading them again.
        in02 = AnimationUtils.loadAnimation(this, R.anim.show_main_item02);
        in03 = AnimationUtils.loadAnimation(this, R.anim.show_main_item03);
        in04 = AnimationUtils.loadAnimation(this, R.anim.show_main_item04);
        out = AnimationUtils.loadAnimation(this, R.anim.hide_main_item);
        out02 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item02);
        out03 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item03);
        out04 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item04);

        // Card views used only as animation targets. Clicks are handled by the RelativeLayouts
        // looked up below.
        crdOperator = findViewById(R.id.main_menu_crd_01);
        crdBill = findViewById(R.id.main_menu_crd_02);
        crdReports = findViewById(R.id.main_menu_crd_03);

        crdCharge = findViewById(R.id.main_menu_operator_crd_01);
        crdInternet = findViewById(R.id.main_menu_operator_crd_02);
        crdSimcard = findViewById(R.id.main_menu_operator_crd_03);

        crdServiceBill = findViewById(R.id.main_menu_bill_crd_01);
        crdMobileBill = findViewById(R.id.main_menu_bill_crd_02);
        crdCarPenalty = findViewById(R.id.main_menu_bill_crd_03);

        crdPinCharge = findViewById(R.id.main_menu_reports_crd_01);
        crdSimcards = findViewById(R.id.main_menu_reports_crd_02);
        crdTransaction = findViewById(R.id.main_menu_reports_crd_03);

        // Clickable rows whose ids are the case labels in onClick. They are kept as locals because
        // they are only needed to attach this activity as the click listener.
        RelativeLayout rltTopUp = findViewById(R.id.main_menu_Rlt_01);
        RelativeLayout rltBill = findViewById(R.id.main_menu_Rlt_02);
        RelativeLayout rltInsuranceMobileBill = findViewById(R.id.main_menu_Rlt_03);

        RelativeLayout rltCharge = findViewById(R.id.main_menu_operator_Rlt_01);
        RelativeLayout rltInternet = findViewById(R.id.main_menu_operator_Rlt_02);
        RelativeLayout rltSimcard = findViewById(R.id.main_menu_operator_Rlt_03);

        RelativeLayout rltServiceBill = findViewById(R.id.main_menu_bill_Rlt_01);
        RelativeLayout rltMobileBill = findViewById(R.id.main_menu_bill_Rlt_02);
        RelativeLayout rltCarPenaltyBill = findViewById(R.id.main_menu_bill_Rlt_03);

        RelativeLayout rltPinCharge = findViewById(R.id.main_menu_reports_Rlt_01);
        RelativeLayout rltSimcardList = findViewById(R.id.main_menu_reports_Rlt_02);
        RelativeLayout rltTransactionList = findViewById(R.id.main_menu_reports_Rlt_03);

        // The four container layouts that onClick and onBackPressed toggle between.
        layoutMain = findViewById(R.id.act_main_menu);
        layoutBill = findViewById(R.id.act_main_menu_bill);
        layoutOperator = findViewById(R.id.act_main_menu_operator);
        layoutReports = findViewById(R.id.act_main_menu_reports);

        ImageButton fabButton = (FloatingActionButton) findViewById(R.id.act_main_new_fab_map);

        rltTopUp.setOnClickListener(this);
        rltBill.setOnClickListener(this);
        rltInsuranceMobileBill.setOnClickListener(this);

        rltCharge.setOnClickListener(this);
        rltInternet.setOnClickListener(this);
        rltSimcard.setOnClickListener(this);

        rltServiceBill.setOnClickListener(this);
        rltCarPenaltyBill.setOnClickListener(this);
        rltMobileBill.setOnClickListener(this);

        rltPinCharge.setOnClickListener(this);
        rltSimcardList.setOnClickListener(this);
        rltTransactionList.setOnClickListener(this);

        // The floating button opens MapsActivity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is
        // already in the task, the activities above it are cleared instead of a second copy being
        // stacked.
        fabButton.setOnClickListener(v -> new Thread(() -> {
            Intent intent1 = new Intent(getApplicationContext(), MapsActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(intent1);
        }).start());

        // Hides the main menu, then shows it after 400 ms with the in animations, so the cards
        // animate in after the window has appeared.
        layoutMain.setVisibility(View.GONE);
        new Handler().postDelayed(() -> {
            layoutMain.setVisibility(View.VISIBLE);
            mainItemShow(true);
        }, 400);

        // The help icon belongs to the custom action bar view, not to the content layout, so it is
        // looked up through the decor view. Each tap builds a new HelpDialog over the three pages
        // in helps.
        ImageView imgHelp = getWindow().getDecorView().findViewById(R.id.help_icon);
        helps = new ArrayList<>();
        helps.add(new HelpItem(getString(R.string.KH_MAINMENU3_TITLE), getString(R.string.KH_MAINMENU3_BODY), R.drawable.logo_karen_latin));
        helps.add(new HelpItem(getString(R.string.KH_MAINMENU1_TITLE), getString(R.string.KH_MAINMENU1_BODY), R.drawable.circle_btn_selector));
        helps.add(new HelpItem(getString(R.string.KH_MAINMENU2_TITLE), getString(R.string.KH_MAINMENU2_BODY), R.drawable.menut_help));
        imgHelp.setOnClickListener(v -> {
            HelpDialog dialog = new HelpDialog(this, helps);
            Tools.displaySafeDialog(this, dialog);
        });

        // Must precede the check, because checkRunningOverlayButtonService may display the dialog
        // field that this call creates.
        initDialog();
        checkRunningOverlayButtonService();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Device checks run one after the other, so a device that is both rooted and an emulator
        // gets two warning dialogs. Any exception from the checks is logged and swallowed, so
        // onCreate still completes.
        try {
            if (Tools.isDeviceRooted()) {
                // Warning dialog with no button handlers. It only informs the user and does not
                // stop the activity.
                Dialog dialog = new AnnounceDialog(this,
                        getString(R.string.message_error_rooted_device),
                        null,
                        3,
                        null);
                Tools.displaySafeDialog(this, dialog);
            }
            if (Tools.isEmulator()) {
                Dialog dialog = new AnnounceDialog(this,
                        getString(R.string.message_error_emulator),
                        null,
                        3,
                        null);
                Tools.displaySafeDialog(this, dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the foreground flag in Statics after the superclass pause, so other code can tell
        // that the menu is not on screen.
        Statics.setForeground(false);
    }

    @Override
    public void onResume() {
        // The language is applied again on every resume, before the superclass call, so that a
        // change made in another screen is picked up. The foreground flag is set again at the same
        // point.
        KarenApplication.checkLanguage(this);
        Statics.setForeground(true);
        super.onResume();
    }

    /**
     * Plays kook_voice.mp3 from the assets once. Any exception while opening, preparing or
     * starting playback is logged and ignored, so a failure stays silent.
     */
    public void playBeep() {

        try {
            MediaPlayer m = new MediaPlayer();

            if (m.isPlaying()) {
                m.stop();
                m.release();
                m = new MediaPlayer();
            }

            // A packed asset shares its file with the rest of the APK. The start offset and length
            // from the descriptor limit playback to this asset's bytes. The descriptor is closed
            // once setDataSource has consumed it.
            AssetFileDescriptor descriptor = getAssets().openFd("kook_voice.mp3");
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            // prepare() is synchronous, so the player is ready before start() is called. The
            // completion listener releases the player after one playback, and each call creates a
            // new player.
            m.prepare();
            m.setVolume(1f, 1f);
            m.setOnCompletionListener(MediaPlayer::release);
            m.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
