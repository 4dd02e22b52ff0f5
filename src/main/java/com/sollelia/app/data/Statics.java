/*
 * Holds the app's shared state: request process codes, message type values and the field and
 * preference key strings, plus static getters and setters over one SecurePreferences store. init
 * must run before any method that reads `settings` or writes through `edit`, or those calls throw
 * NullPointerException; configureMyDevice must likewise run before getDeviceIdentifier. Saved user
 * inputs such as mobile numbers and bill ids are kept per data type as one dash-wrapped string,
 * with separate "_default" and "_alias" entries, and activateSuggestion feeds them into an
 * autocomplete field. The remaining private fields are in-memory values that screens hand to each
 * other and that are lost when the process ends.
 */
package com.sollelia.app.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sollelia.app.R;
import com.sollelia.app.adapters.InputSuggestionAdapter;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.utilities.UnsafeOkHttpClient;
import com.sollelia.app.widgets.KarenAutoCompleteTextView;
import com.securepreferences.SecurePreferences;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * All members are static, so every caller in the process sees the same values, and a write from
 * one screen is visible to the next.
 */
public class Statics {
    /**
     * Kept only in memory through getBcValue and setBcValue; starts empty.
     */
    private static String bcValue="";
    private static String certificatePath;
    /**
     * Set to the direct download value by init; the other distribution constants are public so
     * other code can compare against this field.
     */
    public static int distributionType;
    private static final int DISTRIBUTION_TYPE_DIRECT_DOWNLOAD = 30;
    public static final int DISTRIBUTION_TYPE_GOOGLE_PLAY = 31;
    public static final int DISTRIBUTION_TYPE_COFE_BAZAAR = 32;
    public static final int DISTRIBUTION_TYPE_MYKET = 33;
    public static final int DISTRIBUTION_TYPE_MOBIBOOK = 34;
    public static final int DISTRIBUTION_TYPE_KANDOO = 35;
    public static final int DISTRIBUTION_TYPE_IRAN_APPS = 36;

    /**
     * Null until configureMyDevice runs; getDeviceIdentifier dereferences it without a check.
     */
    private static DeviceIdentity deviceIdentity;
    public static String shopids="";
    public static String msgids="";
    /**
     * Null before init; every getter reads through it and returns its default when a key was never
     * written.
     */
    private static SharedPreferences settings;
    /**
     * One editor is shared by all setters, and each setter calls commit() straight after its put,
     * so a write is on disk before the setter returns.
     */
    private static SharedPreferences.Editor edit;
    /**
     * Key strings; the ones this class reads itself, such as SECURE_CHANNEL and GCM_REGISTER_ID,
     * are preference keys.
     */
    public static final String CLIENt_KEY = "ce";
    public static final String QPOS_ID = "devid";
    public static final String QPOS_CHECK_VALUE = "checkvalue";
    public static final String QPOS_IPEK = "ipek";
    public static final String QPOS_KSN = "ksn";
    public static final String GCM_REGISTER_ID = "gcm_reg_id";
    public static final String AES_KEY = "symmetric key";
    public static final String SECURE_CHANNEL = "encryption enabled";
    public static final String MERCHANT_ID = "mrchnt_id";
    public static final String STORE_ID = "store_id";
    public static final String TERMINAL_ID = "term_id";
    public static final String RIGHTEL_ID = "rightelid";
    /**
     * getUserType falls back to USER_TYPE_NORMAL when no type was stored.
     */
    public static final int USER_TYPE_NORMAL = 1;
    public static final int USER_TYPE_CASHIER = 2;
    public static final int USER_TYPE_MERCHANT = 3;
    //SEND DEV ID
    public static int SEND_DEV_ID_PR_CODE = 100009;
    //APP START INFO
    public static int GET_APP_START_INFO_PR_CODE = 100000;
    //BANNER INQUIRY
    public static int BANNER_INQUIRY_PR_CODE = 100003;
    public static final String URL_PAY = "url";
    /**
     * Process codes declared without final can be reassigned at runtime by any class, and cannot
     * be switch case labels; the final ones are compile-time constants copied into callers.
     */
    public static int ACTIVATION_PR_CODE = 100005;
    //GET TRANSACTIONS
    public static int FETCH_TRANSACTIONS_PR_CODE = 100006;
    //SHOP REPORT INQUIRY
    public static final int SHOP_REPORT_INQUIRY_PR_CODE = 100008;
    public static final int GENERATE_LINK_PR_CODE = 100014;
    //GET CITY AND PROVINCE
    public static int GET_CITY_AND_PROVINCE_PR_CODE = 100015;
    public static int GET_GUILD_AND_GUILD_PR_CODE = 100016;

    //BALANCE PROCESS CODE
    public static final int BALANCE_PR_CODE = 201;
    //PURCHASE SIMCARD PROCESS CODE
    public static final int BUY_SIM_CARD_PR_CODE = 202;

    //WIMAX CHARGE PROCESS CODE
    public static final int WIMAX_CHARGE_PR_CODE = 206;
    //ADSL Payment
    public static final int ADSL_PAYMENT_PR_CODE = 207;
    //Tele Payment
    public static final int TELE_PAYMENT_PR_CODE = 209;
    public static final int CANCELLED_BY_USER_PAYMENT_TRACE = 200;

    public static final int SHOP_TYPE_INQUIRY_PR_CODE = 120003;
    //MAPS INQUIRY
    public static final int MAPS_INQUIRY_PR_CODE=120002;
    //STATE INQUIRY
    public static final int STATE_INQUIRY_PR_CODE = 100011;
    //CITY INQUIRY
    public static final int CITY_INQUIRY_PR_CODE = 100012;
    //VOTE LIST INQUIRY
    public static final int VOTE_INQUIRY_PR_CODE =120008;
    //REGISTER VOTE INFO
    public static final int VOTE_REGISTER_PR_CODE =120007;
    //STORE REGISTER
    public static final int STORE_REGISTER_PR_CODE = 120001;
    public static final int STORE_REGISTER_WITH_PR_CODE = 120015;
    public static final int STORE_UPDATE_PR_CODE = 120014;
    //COMMENT REGISTER
    public static final int COMMENT_REGISTER_PR_CODE = 120005;
    //COMMENT INQUIRY
    public static final int COMMENT_INQUIRY_PR_CODE = 120006;
    //SHOP LIST INQUIRY
    public static final int SHOP_LIST_INQUIRY_PR_CODE = 120009;
    //SELLER REGISTER
    public static final int SELLER_REGISTER_PR_CODE = 120010;
    //TIMESHEET REGISTER
    public static final int TIMESHEET_REGISTER_PR_CODE = 120011;
    //TIMESHEET INQUIRY
    public static final int TIMESHEET_INQUIRY_PR_CODE = 120012;
    //GUILD INQUIRY
    public static final int GUILD_INQUIRY_PR_CODE = 120013;

    //OFFLINE BILL VARIABLES
    public static final int OFFLINE_BILL_PAYMENT_PR_CODE = 320000;
    public static final int MOBILE_BILL_PAYMENT_PR_CODE = 330000;
    public static final int TELE_PAYMENT_MERCHANTS_INQUIRY_PR_CODE = 321;
    public static final int MOBILE_BILL_INQUIRY_PR_CODE = 380000;

    //PURCHASE SIMCARD
    public static final int PURCHASE_SIMCARD_PR_CODE = 340000;
    //SIMCARD CHARGE PRODUCTS INQUIRY
    public static final int SIMCARD_ALL_CHARGE_PRODUCTS_INQUIRY_PR_CODE = 390000;
    /**
     * Same value as SIMCARD_ALL_CHARGE_PRODUCTS_INQUIRY_PR_CODE, so the two names cannot both be
     * case labels in one switch.
     */
    public static final int SIMCARD_CHARGE_PRODUCTS_INQUIRY_PR_CODE = 390000;
    //PREFIX SIMCARD INQUIRY
    public static int PREFIX_SIMCARD_INQUIRY_PR_CODE = 361000;
    //PRECODE SIMCARD INQUIRY
    public static int PRECODE_SIMCARD_INQUIRY_PR_CODE = 363000;
    public static final String PRECODE = "pre_code";
    public static final String PREFIX = "pre_fix";
    //PURCHASE CHARGE
    public static final int PURCHASE_CHAERGE_PR_CODE = 300000;
    /**
     * Same value as PURCHASE_CHAERGE_PR_CODE, which setScorePaymentRequiredOperationCodes writes,
     * so a check against either name matches the other.
     */
    public static final int CHARGE_PR_CODE = 300000;

    public static final String FETCH_DATE = "date";
    public static final String FETCH_AMOUNT = "amount";
    public static final String FETCH_DETAIL = "detail";
    public static final String FETCH_RESPONSE = "rsp";

    public static final String CALL_ID = "cd";
    public static final String CALL_TYPE = "ct";
    public static final String DESCRIPTION = "desc";

    //NOTIFICATION CALLS
    public static final String FCM_ACTION_NEW_NOTIFICATION = "FCM_ACTION_NEW_NOTIFICATION";
    public static final int TOTAL_POINT_PR_CODE = 100002;
    public static int PUSH_NOTIFICATION_PR_CODE = 100001;
    /**
     * Same value as FETCH_TRANSACTIONS_PR_CODE, so a received code of 100006 cannot tell the two
     * apart.
     */
    public static int REGISTER_APP_PR_CODE  = 100006;
    public static int CHANGE_USER_PASSWORD_PR_CODE = 107;
    public static int REGISTER_PROFILE_PR_CODE=110000;
    public static int INQUIRY_PROFILE_PR_CODE=115000;
    public static int TRANSACTION_LIST_PR_CODE =100010;
    public static int POINT_SUBMIT_PR_CODE = 100007;

    //3G PACKAGE CHARGE
    public static final int INQUIRY_3G_PACKAGE_CHARGE_PR_CODE = 350000;
    public static final int PURCHASE_3G_PACKAGE_CHARGE_PR_CODE = 310000;
    public static final int RESERVE_3G_PACKAGE_CHARGE_PR_CODE = 355000;

    //RESERVE SIMCARD CHARGE
    public static final int SIMCARD_RESERVE_PR_CODE = 365000;
    //CHARGE RESERVE
    public static final int CHARGE_RESERVE_PR_CODE = 395000;
    //QR LINK LIST
    public static final int QR_GET_LINK_LIST_PR_CODE = 500000;
    public static final int QR_REGISTER_LINK_LIST_PR_CODE = 510000;
    public static final int DELETE_PAYMENT_LINKE_PR_CODE = 520000;
    //APPROVE TELE PAYMENT
    public static final int APPROVE_TELE_PAYMENT_PR_CODE = 410000;
    public static final int PURCHASE_PAYMENT_PR_CODE = 200000;
    //CHARITY
    public static final int CHARITY_ORGANIZATIONS_INQUIRY_PR_CODE = 370000;
    /**
     * The only code isInternetPayment accepts, and the one enabled by flag index 6 in
     * setScorePaymentRequiredOperationCodes.
     */
    public static final int CHARITY_PR_CODE = 600000;
    //CASHIER INQUIRY
    public static final int CASHIER_INQUIRY_PR_CODE = 120004;


    //PAY WAY
    public static final int PAY_WAY_PR_CODE = 100004;
    //PRINT RECEIPT ON POS
    public static final int PRINT_RECEIPT_ON_POS_PR_CODE = 130001;
    //ADSL INQUIRY
    public static final int ADSL_INQUIRY_PR_CODE = 302;
    //AVAILABLE SIMCARD
    public static final int AVAILABLE_SIMCARD_INQUIRY_PR_CODE = 360000;
    public static int AVAILABLE_SIMCARD_INQUIRY2_PR_CODE = 362000;
    //WALLET PR CODES
    public static final int WALLET_PR_CODE = 400000;

    //MTI VALUES
    public static int AUTHORIZATION_TRANSACTION_MTI = 100;
    /**
     * Each response value is its request value plus 10, for example 100 to 110, 400 to 410, 700 to
     * 710 and 800 to 810, and 200 pairs with 210.
     */
    public static int AUTHORIZATION_TRANSACTION_RESPONSE_MTI = 110;
    public static int FINANCIAL_TRANSACTION_INIT_MTI = 200;
    public static int FINANCIAL_TRANSACTION_WALLET_MTI = 205;
    public static int FINANCIAL_TRANSACTION_CARD_RESPONSE_MTI = 210;
    public static int FINANCIAL_TRANSACTION_APPROVE_MTI = 220;
    public static int REVERSAL_TRANSACTION_CARD_MTI = 400;
    public static int REVERSAL_TRANSACTION_CARD_RESPONSE_MTI = 410;
    public static int RESERVE_TRANSACTION_MTI = 700;
    public static int RESERVE_TRANSACTION_RESPONSE_MTI = 710;
    public static int NETWORK_TRANSACTION_MTI = 800;
    public static int NETWORK_TRANSACTION_RESPONSE_MTI = 810;

    public static final String MERCHANT_LIST = "mrchnt_list";
    public static final String DEVICE_IDENTIFIER = "dev_id";

    //ISO DATA ELEMENTS
    public static int FAILED_TRANSACTION_INQUIRY = 250;
    public static final String REQUEST_TYPE = "req_type";
    /**
     * REQUEST_TYPE, PACKAGE_CODE and CHARGE_TYPE are the same string, so putting two of them into
     * one JSON object or preference store writes one key, the last put winning.
     */
    public static final String PACKAGE_CODE = "req_type";
    public static final String PRODUCT_LIST = "pr_list";
    public static final String HAS_CUSTOM_AMOUNT = "hs_cstm_amnt";


    public static final String PIN2 =  "pin";
    public static final String SIMCARD_NUMBER = "sim_no";
    public static final String SIMCARD_ID = "sim_id";
    public static final String SIMCARD_LIST = "cell_list";
    public static final String CELL_NUMBER = "cell_no";
    public static final String PARENT_NUMBER = "parent";

    public static final String AMOUNT = "amnt";
    public static final String CARD_NUMBER = "pan";
    public static final String ORIGINAL_AMOUNT = "org_amnt";
    public static final String AFFECTIVE_AMOUNT = "aff_amnt";
    public static final String AFF_AMOUNT = "aff_amount";
    public static final String PROCESS_CODE = "pr_code";
    public static final String CVV2 = "cv";
    public static final String EXPIRATION_DATE = "exp_date";

    public static final String TRANSACTION_TYPE = "txn_type";
    public static final String TRACE_NO = "trace_no";
    public static final String P_MTI = "pmti";
    public static final String P_PRCODE = "ppr_code";
    public static final String RESPONSE_CODE = "resp";
    public static final String CLIENT_LOCAL_DATE = "cldt";
    public static final String SIMCARD_TYPE = "sim_type";
    public static final String SERVER_ADDRESS = "sa";
    public static final String SERVER_LOCAL_DATE = "sldt";
    public static final String PAYMENT_TRACE =  "pay_trace";
    public static final String PAYMENT_REFERENCE_NUMBER = "s_ref_no";
    public static final String PAYMENT_RESPONSE = "pay_resp";
    public static final String PAYMENT_MESSAGE = "pay_msg";
    public static final String PAY_DATA =  "pay_data";
    public static final String REFERENCE_NUMBER = "ref_no";
    public static final String RECEIPT_REF_NUM = "rrn";
    public static final String REGISTER_CODE = "reg_code";
    public static final String ACTIVATION_CODE = "act_code";
    public static final String USERNAME = "username";
    public static final String GENDER = "gn";
    public static final String FIRST_NAME = "f_name";
    public static final String LAST_NAME = "l_name";
    /**
     * Holds epoch milliseconds written by setNextKarenTime and read by getRemainedTimeToKook.
     */
    public static final String NEXT_KOOK_TIME = "last_kook_time";
    /**
     * Holds epoch milliseconds of the last registration, read by
     * getTimeDifferenceWithLastRegisteringTime.
     */
    public static final String LAST_REGISTERING_TIME = "last_registering_time";
    public static final String BIRTH_DATE = "br_dt";
    public static final String OWNER_NATIONAL_CODE = "nat_code";
    public static final String OWNER_NAME = "owner_name";
    public static final String GRADE = "grade";
    public static final String ADDRESS = "addr";
    /**
     * Same string as ADDRESS, so both names address one field.
     */
    public static final String PROVINCE= "addr";
    public static final String PROVINCE_CODE= "prov_code";
    public static final String PLATE_NO= "plateNo";
    public static final String WALLET_ID= "wid";
    public static final String SERVICE_CODE= "serv_id";
    public static final String SERVICE_ID= "serviceId";
    public static final String PROVIDER_ID = "provider_id";
    public static final String BANK_ID = "bank_id";
    /**
     * getLanguage falls back to "fa", and getApplicationInfo turns that value into 2 and anything
     * else into 1.
     */
    public static final String LANGUAGE= "lg";
    public static final String TEXT= "tx";
    public static final String QUERY = "query";
    public static final String EMAIL ="email";
    /**
     * Stored as a long; zero, the default, means the app is not activated.
     */
    public static final String APP_ID= "app_id";
    public static final String BILL_TYPE= "bill_tp";
    public static final String FULL_TERM_BILL= "bill_full";
    public static final String MID_TERM_BILL= "bill_mid";
    public static final String BILL_ID= "bill_id";
    public static final String PAY_ID= "pay_id";
    public static final String WIMAX_ID = "wimax_id";
    /**
     * MY_MOBILE_NUMBERS, MY_BILL_IDS and MY_SETTING_PASS are the data types: each is a preference
     * key whose value is the dash-wrapped list, and each also prefixes the "_default" key.
     */
    public static final String ALERT = "al";
    public static final String ALARM = "alarm";
    public static final String MY_MOBILE_NUMBERS = "mobile_numbers";
    /**
     * The "st_" keys equal "st_" plus a data type, which is the key activateDataStoring and
     * isActivatedDataStoring build.
     */
    public static final String STORE_MY_MOBILE_NUMBERS = "st_mobile_numbers";
    public static final String MY_BILL_IDS = "bill_ids";
    public static final String STORE_MY_WIMAX_IDS = "st_wimax_ids";
    public static final String MY_SETTING_PASS = "my_pass_setting";
    public static final String STORE_MY_ADSL_IDS = "st_adsl_ids";
    public static final String STORE_MY_PAYMENT_IDS = "st_payment_ids";
    public static final String STORE_MY_MERCHANT_CODES = "st_merchant_codes";

    /**
     * Read as an int with default 0 when never set.
     */
    public static final String LOCK_SCREEN_TIME = "lock_screen";
    public static final String PROFILE_PATH = "profile_path";

    public static final String CHARGE_TYPE = "req_type";
    public static final String CHARGE_SERIAL = "serial";
    public static final String CHARGE_PIN = "pin";
    public static final String POST_PRE_PAID = "p_p";
    public static final String MESSAGE = "ms";
    public static final String EXTRA_DATA = "ex_data";
    public static final String IS_CASHIN = "cashin";
    public static final String IS_MCAMPG = "mcampg";
    public static final String IS_SEPMPG = "sepmpg";
    public static final String OS_CODE = "os_code";
    public static final String OS_VERSION = "os_ver";
    public static final String APPLICATION_VERSION_PUSH = "vr";
    public static final String MTI = "mti";
    public static final String BALANCE = "balance";
    public static final String APPLICATION_INFO = "app_info";
    public static final String USER_MOBILE_NO = "mob_no";
    public static final String PASSWORD = "password";
    public static final String USER_TYPE = "usertype";
    public static final String ADVERTISEMENT = "ad";
    public static final String BANNER_TITLE = "ban_title";
    public static final String BANNER_SUBTITLE = "ban_sub";
    public static final String BANNER_BODY = "ban_body";
    public static final String BANNER_ICON = "ban_icon";
    public static final String OPERATOR_CODE = "op_code";
    public static final String POINT = "op_point";
    /**
     * Read as a string; getLastUpdateLocation supplies a fixed early timestamp when nothing is
     * stored.
     */
    public static final String LAST_LOCATION_UPDATE = "last_location";
    public static final String NEXT_POINT_TIME = "next_point_time";
    /**
     * Floating button coordinates in preferences; both default to 0.
     */
    public static final String LOCATION_X = "location_x";
    public static final String LOCATION_Y = "location_y";
    public static final String OVERLAY_SERVICE2 = "overlay_service2";
    public static final String OVERLAY_SERVICE3 = "overlay_service3";
    /**
     * Both hold raw strings as received, with an empty default; this class does not parse them.
     */
    public static final String TELEPAYMENT_MERCHANTS = "telepayment_merchants";
    public static final String CHARITIY_MERCHANTS = "charity_merchants";
    /**
     * First field of the string built by getApplicationInfo.
     */
    public static final int PROJECT_ID = 6;
    /**
     * Last seed made by getAESKeySeed; the method returns this same array, so a caller changing it
     * changes the stored seed.
     */
    private static byte[] aesKeySeed;
    private static boolean isForeground;
    @SuppressLint("StaticFieldLeak")
    private static Activity runningActivity;
    /**
     * Starts at 200 so that a read before any request has reported returns that value.
     */
    private static int lastConnectionStatusCode = 200;
    public static final int TELEPAYMENT_PR_CODE = 700000;
    private static String paymentDetails = "";
    public static String myBalance = "0";
    private static String lastTransactionLabel = "";
    private static String lastTransactionDetails = "";
    private static String lastSelectedContactName = "";
    private static String lastSelectedContactNumber = "";
    private static JSONObject lastMadeExtraData;
    /**
     * Public flags that default to false; nothing in this class sets them.
     */
    public static boolean locationFlag;
    public static boolean showWallet;
    public static final String IS_WALLET = "iswallet";
    public static final String SHOW_WALLET = "showwallet";
    public static final String IS_WALLET_PIN = "iswallet_pin";
    public static final String IS_WALLET_BILL = "iswallet_bill";
    public static final String IS_WALLET_TOPUP = "iswallet_topup";
    /**
     * Preference key for a comma-wrapped list of process codes, written by
     * setScorePaymentRequiredOperationCodes.
     */
    public static final String SCORE_PAYMENT_REQUIRED_PR_CODES = "score_payment_required_op_codes";
    public static final String SHOW_WALLET_DIALOG = "show_wallet_dialog";
    public static final String WALLET_PASSWORD = "win";
    /**
     * Null until some caller assigns it.
     */
    public static String myScore;
    /**
     * Public and also reached through isMcaActivation and setMcaActivation; memory only.
     */
    public static boolean mcaActivation = false;
    private static String aliasNameExtra = "";
    private static String amountDetails = "";
    public static final String LAST_SYNCED_SCORE = "last_synced_score";
    /**
     * Both passcode keys store epoch milliseconds written by setLastWrongPasscodeTime and
     * setLastSeenPasscodeTime.
     */
    private static final String LAST_WRONG_PASSCODE_TIME = "last_wrong_passcode_time";
    private static final String LAST_SEEN_PASSCODE_TIME = "last_seen_passcode_time";
    private static final String FINGERPRINT_AUTHENTICATION_ACTIVATION = "fpAuthAct";

    /**
     * Must be the first call into this class; it creates the store and the shared editor that the
     * getters and setters use.
     */
    public static void init(Context context) {
        // The file name and password fix which store is opened; a different file name points at a
        // different store, so values saved here would no longer be found.
        settings = new SecurePreferences(context, "123456karen", "com.android.pref.karen");
        edit = settings.edit();
        // Only stored; getCertificatePath returns it.
        certificatePath = "Kap_App20201122.pfx";
        distributionType = DISTRIBUTION_TYPE_DIRECT_DOWNLOAD;
    }

    /**
     * Builds a new identity each call, replacing any earlier one, from Build fields and the secure
     * ANDROID_ID setting.
     */
    public static void configureMyDevice(Context context) {
        deviceIdentity = new DeviceIdentity();
        // No space follows "Android": a kernel version of 4.14 with incremental build X gives
        // "Android4.14(X)".
        deviceIdentity.setOs("Android" + System.getProperty("os.version") + "(" +Build.VERSION.INCREMENTAL + ")");
        deviceIdentity.setModel(Build.MODEL + " (" +Build.MANUFACTURER + ")");
        deviceIdentity.setDeviceName(Build.DEVICE);
        // On Android 8.0 and later this value is scoped to the app's signing key and user, so it
        // differs between apps on the same device.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceIdentity.setUuid(android_id);
    }

    /** The kinds of saved input; index 2 is where the passcode screens keep their setting. */
    public static String[] getDataTypes() {
        // A new array is made on each call, so a caller may change it without affecting others.
        return new String[]{MY_MOBILE_NUMBERS, MY_BILL_IDS, MY_SETTING_PASS};
    }


    public static String getAddress(Context context){
        // Joins the stored mobile number and the MAC with ";"; with no number saved the result
        // starts with ";".
        return getMobileNumber()+";"+Tools.getMyMAC(context);
    }

    public static void secureChannel(boolean enabled) {
        // Stored as a flag that encryptionEnabled reads back.
        edit.putBoolean(SECURE_CHANNEL, enabled);
        edit.commit();
    }

    public static boolean encryptionEnabled() {
        // Defaults to true, so encryption is on until secureChannel(false) is stored.
        return settings.getBoolean(SECURE_CHANNEL, true);
    }

    // Random bytes whose first bytes are mixed with the current seconds and milliseconds as text
    public static byte[] getAESKeySeed(){
        byte[] newSeed = new byte[16];
        SecureRandom m = new SecureRandom();
        m.nextBytes(newSeed);
        Calendar calendar = Calendar.getInstance();
        // The %2d milliseconds field widens to three characters for values from 100 up, while %3d
        // pads the seconds to three.
        String format = String.format("%2d", calendar.get(Calendar.MILLISECOND)) + String.format("%3d", calendar.get(Calendar.SECOND));
        // Seconds, then milliseconds, then seconds again: second 7 and millisecond 45 give "  745
        // 7", 8 bytes; millisecond 123 gives 9. Digits and spaces are one byte each, so at most 9
        // of the 16 bytes are touched.
        byte[] bytes = (String.format("%3d", calendar.get(Calendar.SECOND)) + format).getBytes();
        for (int i = 0, bytesLength = bytes.length; i < bytesLength; i++) {
            byte aByte = bytes[i];
            // XOR folds the text into the random bytes instead of replacing them, so every byte
            // keeps its SecureRandom value mixed in.
            newSeed[i] ^= aByte;
        }
        aesKeySeed = newSeed;
        return aesKeySeed;
    }



    public static String getServerAddress(){
        // Falls back to the server_address string resource, read through the application instance,
        // when no address was stored.
        return settings.getString(Statics.SERVER_ADDRESS,KarenApplication.getInstance().getString(R.string.server_address));
    }

    public static void setServerAddress(String str){
        edit.putString(Statics.SERVER_ADDRESS,str);
        edit.commit();
    }

    public static String getLocalDate() {
        // The z pattern letter appends the zone name after the milliseconds, and the English
        // locale keeps the digits Latin.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH);
        // When the zone prints as GMT+03:30 the suffix becomes "+03:30"; a name such as EST is
        // removed outright, and other zone names stay as printed.
        return format.format(new Date()).replace("GMT", "").replace("EST","");
    }

    public static void setLastConnectionStatusCode(int lastConnectionStatusCode) {
        Statics.lastConnectionStatusCode = lastConnectionStatusCode;
    }

    public static int getLastConnectionStatusCode() {
        // Returns 200 until setLastConnectionStatusCode stores another code.
        return lastConnectionStatusCode;
    }

    public static boolean isForeground() {
        return isForeground;
    }

    public static void setForeground(boolean isForeground) {
        // Memory only; not saved to preferences.
        Statics.isForeground = isForeground;
    }

    public static void setRunningActivity(Activity runningActivity) {
        Statics.runningActivity = runningActivity;
    }

    public static Activity getRunningActivity() {
        return runningActivity;
    }

    public static void setPaymentDetails(String paymentDetails) {
        Statics.paymentDetails = paymentDetails;
    }

    public static String getPaymentDetails() {
        return paymentDetails;
    }

    public static String getLastTransactionLabel() {
        return lastTransactionLabel;
    }

    public static void setLastTransactionLabel(String lastTransactionLabel) {
        Statics.lastTransactionLabel = lastTransactionLabel;
    }

    public static String getLanguage() {
        return settings.getString(Statics.LANGUAGE,"fa");
    }

    public static int getMaxTranId(){
        // Delegates to the static DatabaseManager.dbh, which must already be set up.
        return DatabaseManager.dbh.getMaxTranId();
    }


    public static String getGcmRegisterId() {
        // An empty string means no registration id was stored.
        return settings.getString(GCM_REGISTER_ID,"");
    }

    public static void setGcmRegisterId(String gcmRegisterId) {
        edit.putString(GCM_REGISTER_ID, gcmRegisterId);
        edit.commit();
    }

    public static String getLastTransactionDetails() {
        return lastTransactionDetails;
    }

    public static void setLastTransactionDetails(String lastTransactionDetails) {
        Statics.lastTransactionDetails = lastTransactionDetails;
    }

    public static String getLastSelectedContactName() {
        return lastSelectedContactName;
    }

    public static void setLastSelectedContactName(String lastSelectedContactName) {
        Statics.lastSelectedContactName = lastSelectedContactName;
    }

    public static void setLastSelectedContactNumber(String lastSelectedContactNumber) {
        Statics.lastSelectedContactNumber = lastSelectedContactNumber;
    }

    public static JSONObject getLastExtraData() {
        return lastMadeExtraData;
    }

    public static void setLastExtraData(JSONObject lastMadeExtraData) {
        Statics.lastMadeExtraData = lastMadeExtraData;
    }

    public static void addDataTypeDefault(String dataType,String dataValue){
        // Stored under the type plus "_default", for example "bill_ids_default"; an empty value is
        // how the default is cleared.
        edit.putString(dataType +"_default",dataValue);
        edit.commit();
    }

    /**
     * Maps each data type to a fixed index in the data_types string array, so that array needs at
     * least seven entries; an unknown type gives an empty string.
     */
    public static String getDataTypeName(Context context, String dataType){
        String[] dataNames = context.getResources().getStringArray(R.array.data_types);
        switch (dataType){
            case Statics.MY_BILL_IDS:
                return dataNames[4];
            case Statics.MY_MOBILE_NUMBERS:
                return dataNames[1];
            case Statics.MY_SETTING_PASS:
                return dataNames[6];
        }
        return "";
    }

    public static void activateSuggestion(final Context context, final KarenAutoCompleteTextView inputView, final ImageView iconView, final String dataType, final View viewToFocus) {
        // getMyData returns at most the ten newest stored values, newest first, and these become
        // the suggestion list.
        final String[] dataSet = Statics.getMyData(dataType);
        InputSuggestionAdapter adapter = new InputSuggestionAdapter(context, 0, dataType, dataSet);

        // Read for every type, but used only for types other than bill ids, which start empty.
        String defaultInputData = Statics.getDefaultInputData(dataType);
        if (dataType.equals(Statics.MY_BILL_IDS)) {
            // For bill ids a touch clears the field and resets the icon, then hands touch handling
            // to setMyDefaultTouchListener; returning false lets the view process the event as
            // usual.
            inputView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputView.setText("");
                    iconView.setImageResource(R.drawable.ic_bill);
                    inputView.setMyDefaultTouchListener();
                    return false;
                }
            });

        } else {
            inputView.setText(defaultInputData);
        }
        inputView.setAdapter(adapter);
        // Picking a suggestion fills the field, then moves focus to viewToFocus when given and
        // clears focus from the input.
        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataType.equals(Statics.MY_BILL_IDS)) {
                    String temp = (String) parent.getItemAtPosition(position);
                    inputView.setText(temp);
                    try {
                        // A failure to find a bill icon is logged and leaves the current icon in
                        // place, while the text is already set.
                        int iconRes = Tools.getCorrectBillTypeIcon(temp);
                        iconView.setImageResource(iconRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    inputView.setText((CharSequence) parent.getItemAtPosition(position));
                }
                if (dataType.equals(Statics.MY_MOBILE_NUMBERS)) {
                    // Clearing the contact name keeps setDefaultAliasName from labelling this
                    // number with a name picked earlier from contacts.
                    Statics.setLastSelectedContactName("");
                }
                if (viewToFocus != null)
                    viewToFocus.requestFocus();
                inputView.clearFocus();
            }
        });
    }

    public static String getDefaultInputData(String dataType){
        // Empty when no default was stored or after cleanDataSet or deleteFromMyDataSet cleared
        // it.
        return settings.getString(dataType+"_default","");
    }


    /**
     * Picks the alias by type: for mobile numbers the last selected contact name if one exists,
     * else the number itself; for bill ids the name from Tools.getCorrectBillTypeName; for any
     * other type the given alias.
     */
    private static void setDefaultAliasName(Context context,String dataType,String dataVal,String aliasName){
        if (dataType.equals(Statics.MY_MOBILE_NUMBERS)) {
            addAliasNameToMyData(dataVal, Statics.getLastSelectedContactName().length() > 0 ? Statics.getLastSelectedContactName() : dataVal);
            // Cleared after use so the next number added does not reuse the same contact name.
            Statics.setLastSelectedContactName("");
        }else if (dataType.equals(Statics.MY_BILL_IDS)){
            addAliasNameToMyData(dataVal, Tools.getCorrectBillTypeName(context,dataVal));
        }else{
            addAliasNameToMyData(dataVal, aliasName);
        }
    }

    public static void activateDataStoring(boolean storeOption, String dataType) {
        // Stored as "st_" plus the type, matching the STORE_ key constants.
        edit.putBoolean("st_"+dataType, storeOption);
        edit.commit();
    }

    public static boolean isActivatedDataStoring(String dataType){
        // Defaults to true, so storing is on for a type until it is turned off.
        return settings.getBoolean("st_"+dataType,true);
    }

    private static String getMyDataString(String dataType){
        // A missing list reads as "-", so every stored value sits between two dashes, as
        // alreadyAddedData and deleteFromMyDataSet expect.
        return Statics.settings.getString(dataType,"-");
    }

    /**
     * Adds only when storing is on for the type and the value is not already listed; values must
     * not contain a dash, since the dash is the separator.
     */
    public static void addToMyDataSet(Context context, String number,String dataType, String aliasName) {
        if(isActivatedDataStoring(dataType)) {
            String temp = Statics.getMyDataString(dataType);
            if (!alreadyAddedData(number, dataType)) {
                // The alias is written before the list, so an added value always has an alias
                // entry.
                setDefaultAliasName(context, dataType, number, aliasName);
                // Starting from "-", adding 111 then 222 gives "-111-" then "-111-222-".
                temp += number + "-";
                edit.putString(dataType, temp);
                edit.commit();
            }
        }
    }

    public static void deleteFromMyDataSet(String number, String dataType) {
        String temp = Statics.getMyDataString(dataType);
        if (alreadyAddedData(number,dataType)) {
            // Replacing "-111-" with "-" turns "-111-222-" into "-222-"; the value's "_alias"
            // entry is left in place.
            temp = temp.replace("-"+number+"-","-");
            edit.putString(dataType, temp);
            edit.commit();
            // Clears the default too when it was the removed value, so the field is not prefilled
            // with a deleted entry.
            if (Statics.getDefaultInputData(dataType).equals(number))
                addDataTypeDefault(dataType,"");
        }
    }

    private static boolean alreadyAddedData(String mobileNumber,String dataType) {
        String temp = Statics.getMyDataString(dataType);
        // Wrapping in dashes makes the match exact: 11 is not found in "-111-".
        return temp.contains("-"+mobileNumber+"-");
    }

    // Returns at most the last 10 stored entries, newest first
    public static String[] getMyData(String dataType){
        ArrayList<String> mobileArray = new ArrayList<>();
        String temp = Statics.getMyDataString(dataType);
        // StringTokenizer skips empty tokens, so the outer dashes and the "-" empty list add
        // nothing; an empty list gives an empty array.
        StringTokenizer stringTokenizer = new StringTokenizer(temp ,"-");
        while (stringTokenizer.hasMoreElements())
            mobileArray.add(stringTokenizer.nextToken());
        int arraySize = mobileArray.size();
        // Capped at 10: with 12 stored values the result holds entries 12 down to 3.
        String[] temp2 = new String[arraySize >= 10 ? 10 : arraySize];
        for (int i = 0; temp2.length-i>0; i++) {
            // Reads from the end of the list, so "-a-b-c-" gives c, b, a.
            temp2[i] = mobileArray.get(arraySize-(i+1));
        }

        return temp2;
    }


    public static void addAliasNameToMyData(String dataVal, String aliasName) {
        // The key depends only on the value, not the type, so the same value stored under two
        // types shares one alias.
        edit.putString(dataVal+"_alias",aliasName);
        edit.commit();
    }

    public static String getAliasName(String dataVal) {
        return settings.getString(dataVal+"_alias","");
    }


    public static void cleanDataSet(String dataType){
        // Resets the list to the empty form "-" and clears the default; alias entries are kept.
        String temp = "-";
        edit.putString(dataType, temp);
        edit.commit();
        Statics.addDataTypeDefault(dataType,"");
    }

    public static String getPassword() {
        // Empty string when no password was stored.
        return settings.getString(PASSWORD, "");
    }

    public static void setPassword(String password) {
        edit.putString(PASSWORD,password);
        edit.commit();
    }

    public static int getUserType() {
        // Stored as an int; see the USER_TYPE constants.
        return settings.getInt(USER_TYPE,USER_TYPE_NORMAL);
    }

    public static void setUserType(int type) {
        edit.putInt(USER_TYPE,type);
        edit.commit();
    }



    public static void setReceivedTime(String time) {
        // Uses the literal key "receivedTime", which has no constant here.
        edit.putString("receivedTime",time);
        edit.commit();
    }

    public static String getReceivedTime() {
        return settings.getString("receivedTime","");
    }

    public static void setAlarm(boolean setAlarm) {
        edit.putBoolean(ALARM,setAlarm);
        edit.commit();
    }

    public static boolean getAlarm() {
        // False until setAlarm(true) is stored.
        return settings.getBoolean(ALARM,false);
    }



    public static int getLockScreenTime() {
        // Zero when never set.
        return settings.getInt(LOCK_SCREEN_TIME,0);
    }

    public static void setLockScreenTime(int time) {
        edit.putInt(LOCK_SCREEN_TIME,time);
        edit.commit();
    }

    public static String getProfilePath() {
        return settings.getString(PROFILE_PATH,"");
    }

    public static void setProfilePath(String path) {
        edit.putString(PROFILE_PATH,path);
        edit.commit();
    }

    public static String getLastUpdateLocation() {
        // A fixed early timestamp is returned when nothing was stored.
        return settings.getString(LAST_LOCATION_UPDATE,"2000-01-01T00:00:00");
    }

    public static void setLastUpdateLocation(String location) {
        edit.putString(LAST_LOCATION_UPDATE,location);
        edit.commit();
    }

    public static String getOSAndCertificateId() {
        // A fixed value, not read from settings.
        String temp = "/1/3";
        return temp;
    }

    public static String getCertificatePath() {
        return certificatePath;
    }

    public static DeviceIdentity getDeviceIdentity() {
        return deviceIdentity;
    }

    public static String getDeviceIdentifier(){
        // Throws NullPointerException if configureMyDevice has not run.
        return deviceIdentity.getDeviceIdentifier();
    }

    public static boolean isAppActivated() {
        // True once setApplicationId has stored a nonzero id.
        return getApplicationId() != 0;
    }

    public static long getApplicationId() {
        return settings.getLong(APP_ID,0);
    }

    public static void setApplicationId(long applicationId) {
        edit.putLong(APP_ID,applicationId);
        edit.commit();
    }

    public static String getApplicationInfo(Context context) {
        String temp="";
        temp +=PROJECT_ID;
        // Language flag: 2 for "fa" in any letter case, 1 for any other language.
        temp += ";"+(Statics.getLanguage().equalsIgnoreCase("fa")?"2":"1");

        try {
            // For Persian the result reads "6;2;<versionName>"; if the package lookup fails the
            // error is logged and the version part is left off, giving "6;2".
            temp +=";"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return temp;
    }

    public static String getBcValue() {
        return bcValue;
    }

    public static void setBcValue(String bcValue) {
        Statics.bcValue = bcValue;
    }

    public static String getUsername() {
        // Returns the string "INVALID" rather than empty when no username was stored.
        return settings.getString(USERNAME,"INVALID");
    }
    public static void setUsername(String str) {
        edit.putString(Statics.USERNAME,str);
        edit.commit();
    }

    public static String getMobileNumber() {
        // Empty when no number was stored, which isMobileNumberRegistered treats as not
        // registered.
        return settings.getString(USER_MOBILE_NO,"");
    }

    public static void setMobileNumber(String str) {
        edit.putString(USER_MOBILE_NO,str);
        edit.commit();
    }

    public static boolean getOverlayService2(){
        return settings.getBoolean(OVERLAY_SERVICE2,false);
    }
    public static boolean getVerticalOverlayShowingService(){
        return settings.getBoolean(OVERLAY_SERVICE3,false);
    }

    public static boolean isFingerPrintAuthenticationActivated() {
        // False until activateFingerPrintAuthentication(true) is stored.
        return settings.getBoolean(FINGERPRINT_AUTHENTICATION_ACTIVATION, false);
    }

    public static void activateFingerPrintAuthentication(boolean activate) {
        edit.putBoolean(FINGERPRINT_AUTHENTICATION_ACTIVATION, activate);
        edit.commit();
    }


    public static String getMerchantsRawString() {
        return settings.getString(Statics.TELEPAYMENT_MERCHANTS, "");
    }

    public static void setMerchantsRawString(String str) {
        edit.putString(Statics.TELEPAYMENT_MERCHANTS, str);
        edit.commit();
    }

    public static String getCharitiesRawString() {
        return settings.getString(Statics.CHARITIY_MERCHANTS, "");
    }

    public static void setCharitiesRawString(String str) {
        edit.putString(Statics.CHARITIY_MERCHANTS, str);
        edit.commit();
    }


    public static void setNextKarenTime(Date date) {
        // Stores the epoch milliseconds that getRemainedTimeToKook counts down to.
        edit.putLong(Statics.NEXT_KOOK_TIME,date.getTime());
        edit.commit();
    }

    public static long getRemainedTimeToKook(){
        long currentTime = new Date().getTime();
        // With nothing stored the default is the current time, giving 0; a stored time 90000 ms
        // ahead gives 90000.
        long ret = settings.getLong(NEXT_KOOK_TIME,currentTime) - currentTime;
        // A time already passed gives a negative difference, which is clamped to 0.
        return ret <= 0 ? 0 : ret;
    }

    public static boolean isMobileNumberRegistered(){
        return !(getMobileNumber().length() == 0);
    }

    public static boolean isInternetPayment(int processCode) {
        // Only the charity code counts as an internet payment.
        return processCode == CHARITY_PR_CODE;
    }

    public static void setOverlayService2(boolean activate){
        edit.putBoolean(OVERLAY_SERVICE2,activate);
        edit.commit();
    }
    public static void setVerticalOverlayShowingService(boolean activate){
        edit.putBoolean(OVERLAY_SERVICE3,activate);
        edit.commit();
    }

    private static long getTimeDifferenceWithLastRegisteringTime(Date dateTime){
        // With nothing stored the default is the given time itself, so the difference is 0.
        return dateTime.getTime() - settings.getLong(Statics.LAST_REGISTERING_TIME,dateTime.getTime());
    }

    public static void setLastRegisteringTime(Date date) {
        edit.putLong(Statics.LAST_REGISTERING_TIME,date.getTime());
        edit.commit();
    }

    public static long getRemainedTimeTillNextValidRegistering(Date currentTime){
        // Five minutes is 300000 ms: a registration 120000 ms ago leaves 180000, and with nothing
        // stored the difference of 0 leaves the full 300000.
        long ret = 1000 * 60 * 5 - getTimeDifferenceWithLastRegisteringTime(currentTime);
        return ret <= 0 ? 0 : ret;
    }





    public static long getTimeDifferenceWithLastWrongPasswordTime(Date currentTime){
        // With nothing stored the default is 0, so the result equals the current epoch
        // milliseconds, a very large value.
        return currentTime.getTime() - settings.getLong(LAST_WRONG_PASSCODE_TIME,0);
    }
    public static long getTimeDifferenceWithLastSeenPasswordTime(Date currentTime){
        // Same default as the wrong-passcode check: without a stored time the difference is the
        // whole current epoch milliseconds.
        return currentTime.getTime() - settings.getLong(LAST_SEEN_PASSCODE_TIME,0);
    }

    public static void setLastWrongPasscodeTime(Date date){
        edit.putLong(LAST_WRONG_PASSCODE_TIME,date.getTime());
        edit.commit();
    }
    public static void setLastSeenPasscodeTime(Date date){
        edit.putLong(LAST_SEEN_PASSCODE_TIME,date.getTime());
        edit.commit();
    }




    public static int getFloatingButtonLocationX() {
        return settings.getInt(LOCATION_X,0);
    }
    public static int getFloatingButtonLocationY() {
        return settings.getInt(LOCATION_Y,0);
    }

    public static void setFloatingButtonLocationX(int x){
        edit.putInt(LOCATION_X,x);
        edit.commit();
    }
    public static void setFloatingButtonLocationY(int y){
        edit.putInt(LOCATION_Y,y);
        edit.commit();
    }

    // Records the showcase as seen; always reports that it should not be shown
    public static boolean showcase(int id) {
        // Seen ids sit between dashes, for example "-3-7-", so 3 does not match 37.
        String showcaseCodes =  settings.getString("showcaseCodes","-");
        if(!showcaseCodes.contains("-"+id+"-")){
            edit.putString("showcaseCodes",showcaseCodes+id+"-");
            edit.commit();
        }
        return false;
    }

    public static void resetShowcase(){
        // Resets to the empty form "-", so every id counts as unseen again.
        edit.putString("showcaseCodes","-");
        edit.commit();
    }

    public static String getRegisterCode() {
        return settings.getString(Statics.REGISTER_CODE,"");
    }
    public static void setRegisterCode(String str) {
        edit.putString(Statics.REGISTER_CODE,str);
        edit.commit();
    }

    public static boolean isWalletPaymentRequiredOperationCode(int processCode) {
        // Before any list is stored, the default ",202,310000," covers BUY_SIM_CARD_PR_CODE and
        // PURCHASE_3G_PACKAGE_CHARGE_PR_CODE; the commas make 20 not match 202.
        return settings.getString(Statics.SCORE_PAYMENT_REQUIRED_PR_CODES,",202,310000,").contains(","+processCode+",");
    }

    // Each '1' flag in the given string enables the process codes of one service
    public static void setScorePaymentRequiredOperationCodes(String operationCodes) {
        String temp =  ",";
        // The string needs at least seven characters, or charAt throws
        // StringIndexOutOfBoundsException before anything is saved; any character other than '1'
        // leaves that service off.
        if(operationCodes.charAt(0) == '1'){
            // Flag 0 covers both SIM card purchase and charge purchase: "1000001" stores
            // ",202,300000,600000,".
            temp += Statics.BUY_SIM_CARD_PR_CODE+"," +Statics.PURCHASE_CHAERGE_PR_CODE+",";
        }
        if(operationCodes.charAt(1) == '1'){
            temp += Statics.PURCHASE_3G_PACKAGE_CHARGE_PR_CODE+",";
        }
        if(operationCodes.charAt(2) == '1'){
            temp += Statics.WIMAX_CHARGE_PR_CODE+",";
            temp += Statics.ADSL_PAYMENT_PR_CODE+",";
        }
        if(operationCodes.charAt(3) == '1'){
            temp += Statics.MOBILE_BILL_PAYMENT_PR_CODE+",";
        }
        if(operationCodes.charAt(4) == '1'){
            temp += Statics.OFFLINE_BILL_PAYMENT_PR_CODE+",";
        }
        if(operationCodes.charAt(5) == '1'){
            temp += Statics.TELE_PAYMENT_PR_CODE+",";
        }        if(operationCodes.charAt(6) == '1'){
            temp += Statics.CHARITY_PR_CODE+",";
        }
        // Replaces the whole list, so codes not flagged here are dropped from it.
        edit.putString(Statics.SCORE_PAYMENT_REQUIRED_PR_CODES,temp);
        edit.commit();
    }

    public static boolean isMcaActivation() {
        return mcaActivation;
    }

    public static void setMcaActivation(boolean activation) {
        mcaActivation = activation;
    }



    /**
     * Built on first use by picassoShowImage and reused afterwards.
     */
    private static Picasso picasso;

    /**
     * Loads the image into the view through one shared Picasso instance, showing the logo
     * placeholder while it loads; any exception, such as a null url, is logged and the view is
     * left as it is.
     */
    public static void picassoShowImage(String url, ImageView imageView, Context context) {
        try {
            // Every "http:" substring in the url becomes "https:", not only the scheme.
            url = url.replace("http:", "https:");
            if (picasso == null) {
                OkHttpClient unsafeOkHttpClient2 = UnsafeOkHttpClient.getUnsafeOkHttpClient2(context.getApplicationContext());
                // Built on the application context, so the cached instance holds no reference to
                // the calling activity.
                picasso = new Picasso.Builder(context.getApplicationContext()).downloader(new OkHttp3Downloader(unsafeOkHttpClient2)).
                        build();
            }
            Picasso value = picasso;
            value.load(url).placeholder(R.drawable.logo_karen_2).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAmountDetails() {
        // Memory only, like the other transient detail strings; starts empty.
        return amountDetails;
    }

    public static void setAmountDetails(String amountDetails) {
        Statics.amountDetails = amountDetails;
    }

    public static String getAliasNameExtra() {
        return aliasNameExtra;
    }

    public static void setAliasNameExtra(String aliasNameExtra) {
        // Memory only; starts empty until set.
        Statics.aliasNameExtra = aliasNameExtra;
    }
}
