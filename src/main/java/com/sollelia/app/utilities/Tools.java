/*
 * Static helpers used across the app. They format dates in Gregorian and solar calendars, convert
 * digits between Persian and Latin forms, and validate bill, payment, national and IBAN numbers by
 * their check digits. They map card prefixes, bill ids and numeric codes to icons and labels, and
 * check the device and the installed package for root, emulators, debuggable builds, package name,
 * signature and CRCs. Nearly every method reads only its arguments, resources or platform
 * services; the integrity checks read the package through KarenApplication.getInstance(). Root and
 * emulator hits are reported through logEvent, which needs KarenApplication.mFirebaseAnalytics set
 * up beforehand.
 */
package com.sollelia.app.utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.data.Statics;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.thirdparty.SolarCalendar2;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class Tools {

    /**
     * Extended Arabic-Indic (Persian) digits zero to nine, index-aligned with latinDigits so that
     * entry i of one array maps to entry i of the other.
     */
    private static char[] persianDigits = {'\u06f0', '\u06f1', '\u06f2', '\u06f3', '\u06f4', '\u06f5', '\u06f6', '\u06f7', '\u06f8', '\u06f9'};
    private static char[] latinDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Matches the whole address only because of the ^ and $ anchors, even though getEmailValidate
     * calls find(); the top-level domain must be 2 to 6 letters, in either case.
     */
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * An optional "+98" or "0" prefix, then "9" and exactly nine more digits; with matches() the
     * whole string must fit, so "09121234567" and "9121234567" pass but a trailing space fails.
     */
    private static final Pattern VALID_CELL_NUMBER_REGEX =
            Pattern.compile("(\\+98|0)?9\\d{9}", Pattern.CASE_INSENSITIVE);


    /**
     * Returns true when the CRC-32 stored in the package's zip entry for AndroidManifest.xml
     * differs from the number in R.string.manifest_crc, and shows that CRC in a toast.
     */
    public static boolean androidManifestChanged(Context context) {
        try {
            String path = KarenApplication.getInstance().getPackageCodePath();
            // Opens the installed package file itself as a zip so the stored entry CRC can be read
            // without unpacking anything.
            ZipFile zipfile = new ZipFile(path);
            ZipEntry ze = zipfile.getEntry("AndroidManifest.xml");
            long manifestCrc = ze.getCrc();
            // The resource must parse as a long; a non-numeric value throws NumberFormatException,
            // which the IOException handler below does not catch.
            if (manifestCrc != Long.parseLong(KarenApplication.getInstance().getString(R.string.manifest_crc))) {
                Toast.makeText(context, "manifestCrc: " + manifestCrc, Toast.LENGTH_LONG).show();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // A package that cannot be opened counts as unchanged, because control falls through
            // to return false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the first signing certificate, as hex text, differs from the fixed value
     * below; a missing package counts as not tampered.
     */
    public static boolean applicationTampered(Context c) {
        PackageManager pm = c.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            // toCharsString() gives the certificate bytes as lowercase hex, the same form the
            // comparison string below has to use.
            String signature = packageInfo.signatures[0].toCharsString();
            String legitimateSignature = "3082036b30820253a003020102020468847d28300d06092a864886f70d01010b05003066310b3009060355040613023938310c300a06035504081303546568310c300a06035504071303546568310e300c060355040a13056b6172656e31133011060355040b130a6d6f62696c6520617070311630140603550403130d4b6172656e205061796d656e74301e170d3139303130313036323632355a170d3433313232363036323632355a3066310b3009060355040613023938310c300a06035504081303546568310c300a06035504071303546568310e300c060355040a13056b6172656e31133011060355040b130a6d6f62696c6520617070311630140603550403130d4b6172656e205061796d656e7430820122300d06092a864886f70d01010105000382010f003082010a0282010100a722db39294ffce0bda34b8f23fc49e7c0aa5aec75160216b91e5ba9d94d1a61d691e0cbec22816ca8e7422f9edf2252fd64d4eb31d702d54fa6a38cc8bd6196941605fd3497e6558489dce59ea947348e4dd557866e463c51d2e0c74e8efa4eb94203f5128e6d041419284a7d59b9acd4c2d9358bb339c3ddad7758fc56cf90933a7553a191f16aad4337cd0e71bdc31f22d4dcd0e15f7eedef7f1c49fe5b67fc81863d3f2a4b1bb39beb90508a94ae296d04581fc72fd200c1964882e17355d0256162aea2641fe874c5b6db3fb3de623387b5a705a3fbfb18bd37c60e166dc516d537707ad240ba8c4e4e82457834b9010da956299f1c8dc7ef792edec3730203010001a321301f301d0603551d0e04160414099ac5fc9c2067f199fa243fd1ec41d6aaee38fe300d06092a864886f70d01010b050003820101002cd432bb785f419cdf8d94801fb0e47e26c617b0abb18be63524ee2c7899fc18a14f189ad341b1647aef95cfa2aafe5f5a424ecec9d7c819b1fb386fdfdb8ba6964945326d2112dc0375997bb02db232598069fbbbeddfd5d00854135e95abea03a633516439e111677f9205c5294f0e79d4575885353299fad33146ea45a425a088ee4c60a3ae39f6a270f73207d488edfcda7827e3ceead7a1c75534e6d05da81dc43aec5e9f70bd0d03c8b88c4fb9638173b21c6ddef3d38bfec14572dae3c6e1ec006da6ec539b6659dd86d018fe251b58d4df3bacfba408017c9584d4119d07843ffc553b0d2631cfbb2071153c88690a9f5d6c0de5a42cebc8ddff8c25";

            // An exact, case-sensitive string match is required; any other certificate, including
            // one with more signers, falls through to return true.
            if (signature.equals(legitimateSignature)) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Formats bytes as uppercase two-digit hex joined by colons, for example {0x0A, (byte) 0xFF}
     * gives "0A:FF"; an empty array gives "".
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so (byte) 0xFF becomes "ffffffff";
            // the two checks below pad single digits and keep only the last two characters.
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    /**
     * Gregorian date as "yyyy.MM.dd" in the default time zone, with month and day zero-padded, for
     * example "2024.03.07".
     */
    private static String calcDateChrist(Date goalDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(goalDate);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        return year + "." + (String.valueOf(month).length() == 1 ? "0" + month : month) + "." + (String.valueOf(date).length() == 1 ? "0" + date : date);
    }

    /**
     * Solar date as "year/month/day"; the day comes from SolarCalendar.day_values_fa indexed by
     * sc.date, so that array must cover every date value SolarCalendar produces.
     */
    public static String calcDateFarsi(Date gdate) {
        SolarCalendar sc = new SolarCalendar(gdate);
        String sDate = sc.strYear + "/" + sc.strMonth + "/" + SolarCalendar.day_values_fa[sc.date];
        return sDate;
    }

    /**
     * Same layout as calcDateFarsi, but built from SolarCalendar2 and its own day_values_fa array.
     */
    public static String calcDateFarsi2(Date gdate) {
        SolarCalendar2 sc = new SolarCalendar2(gdate);
        String sDate = sc.strYear + "/" + sc.strMonth + "/" + SolarCalendar2.day_values_fa[sc.date];
        return sDate;
    }

    /**
     * Long form: weekday, day, month and year from SolarCalendar2, with two spaces after the
     * weekday and one between the other parts.
     */
    public static String calcDateFarsi3(Date gdate) {
        SolarCalendar2 sc = new SolarCalendar2(gdate, null);
        String sDate = sc.strWeekDay + "  " + SolarCalendar2.day_values_fa[sc.date] + " " + sc.strMonth + " " + sc.strYear;
        return sDate;
    }

    /**
     * Joins a date and an "hour:minute" time with a space; the date comes from calcDateFarsi2 when
     * farsi is true, otherwise from calcDateChrist.
     */
    public static String calcDateTime(Date goalDate, boolean farsi) {
        String date = farsi ? calcDateFarsi2(goalDate) : calcDateChrist(goalDate);
        // "hr" and "min" act as placeholders and are replaced below; in the Latin branch neither
        // is padded, so 9:05 becomes "9:5".
        String time = "hr:min";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(goalDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Hour is HOUR_OF_DAY (0 to 23); the Persian text for hour and minute comes from
        // SolarCalendar's helpers.
        time = time.replace("hr", farsi ? SolarCalendar.getHourFarsiNumber(hour) : "" + hour);
        time = time.replace("min", farsi ? SolarCalendar.getMinuteFarsiNumber(min) : "" + min);
        return date + " " + time;
    }

    /**
     * Builds a local-time timestamp like "2024-03-07T09:05:03", zero-padding every field, with no
     * zone offset appended.
     */
    public static String calcDateTimeChrist(Date goalDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(goalDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        // The time fields are read through the deprecated Date getters, which use the default time
        // zone, the same zone as the Calendar fields above.
        return year + "-" + (String.valueOf(month).length() == 1 ? "0" + month : month) + "-" + (String.valueOf(date).length() == 1 ? "0" + date : date) + "T" +
                (String.valueOf(calendar.getTime().getHours()).length() == 1 ? "0" + calendar.getTime().getHours() : calendar.getTime().getHours()) + ":" +
                (String.valueOf(calendar.getTime().getMinutes()).length() == 1 ? "0" + calendar.getTime().getMinutes() : calendar.getTime().getMinutes()) + ":" +
                (String.valueOf(calendar.getTime().getSeconds()).length() == 1 ? "0" + calendar.getTime().getSeconds() : calendar.getTime().getSeconds());
    }

    /**
     * Like calcDateTime, but the solar date comes from calcDateFarsi (SolarCalendar rather than
     * SolarCalendar2), and the date and time are joined by " - ".
     */
    public static String calcTime(Date goalDate, boolean farsi) {
        String date = farsi ? calcDateFarsi(goalDate) : calcDateChrist(goalDate);
        String time = "hr:min";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(goalDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        time = time.replace("hr", farsi ? SolarCalendar.getHourFarsiNumber(hour) : "" + hour);
        time = time.replace("min", farsi ? SolarCalendar.getMinuteFarsiNumber(min) : "" + min);
        return date + " - " + time;
    }

    /**
     * Returns 24-hour "HH:mm" for the given date; because of Locale.ENGLISH the digits are always
     * Latin, whatever the device locale.
     */
    public static String calcTimeFarsi(Date calcTime) {
        String strDateFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);

        String mobileTime = sdf.format(calcTime);
        return mobileTime;
    }

    /**
     * Replaces every Latin digit with its Persian form and also strips '[' and ']', so "[12]"
     * becomes the two Persian digits for "12"; other characters are kept.
     */
    public static String changeEnNumToFaNum(String num) {
        String num2 = "";
        num2 = num.replace("1", "\u06F1");
        num2 = num2.replace("2", "\u06F2");
        num2 = num2.replace("3", "\u06F3");
        num2 = num2.replace("4", "\u06F4");
        num2 = num2.replace("5", "\u06F5");
        num2 = num2.replace("6", "\u06F6");
        num2 = num2.replace("7", "\u06F7");
        num2 = num2.replace("8", "\u06F8");
        num2 = num2.replace("9", "\u06F9");
        num2 = num2.replace("0", "\u06F0");
        num2 = num2.replace("[", "");
        num2 = num2.replace("]", "");
        return num2;
    }

    /**
     * Inverse digit mapping of changeEnNumToFaNum; unlike that method it leaves brackets and every
     * non-digit alone.
     */
    public static String changeFaNumToEnNum(String num) {
        String num2 = "";
        num2 = num.replace("\u06F1", "1");
        num2 = num2.replace("\u06F2", "2");
        num2 = num2.replace("\u06F3", "3");
        num2 = num2.replace("\u06F4", "4");
        num2 = num2.replace("\u06F5", "5");
        num2 = num2.replace("\u06F6", "6");
        num2 = num2.replace("\u06F7", "7");
        num2 = num2.replace("\u06F8", "8");
        num2 = num2.replace("\u06F9", "9");
        num2 = num2.replace("\u06F0", "0");
        return num2;
    }

    /**
     * Mod-11 check on the last digit of a bill id. Weights 2 to 7 run from the right over the
     * other digits and wrap back to 2. For "1234", body "123" sums 3*2 + 2*3 + 1*4 = 16, and 16 %
     * 11 = 5, so the control is 11 - 5 = 6; 4 does not match, so the result is false.
     */
    public static boolean checkBillID(String BillID) {
        int controlMod11 = 11;
        int counter = 2;
        long sum = 0;
        long mod = 0;
        // Every character must be a digit: Integer.parseInt throws NumberFormatException on
        // anything else, and an empty string throws StringIndexOutOfBoundsException from
        // substring.
        int billID = Integer.parseInt(BillID.substring(BillID.length() - 1));
        int controlNum = 0;
        String billIDWithoutControlDigit = BillID.substring(0, BillID.length() - 1);
        for (int i = billIDWithoutControlDigit.length() - 1; i >= 0; i--) {
            sum += (long) (Integer.parseInt(billIDWithoutControlDigit.substring(i, i + 1)) * counter);
            counter++;
            if (counter > 7)
                counter = 2;
        }
        mod = sum % controlMod11;
        // A remainder of 0 or 1 maps to control digit 0; otherwise the control is 11 minus the
        // remainder, always a single digit from 2 to 9.
        controlNum = (mod > 1) ? (byte) (controlMod11 - mod) : 0;
        return ((byte) billID != controlNum) ? false : true;
    }

    /**
     * Same mod-11 rule as checkBillID, applied to the bill id and payment id joined together: the
     * last digit of the payment id is checked against every digit before it, including the whole
     * bill id.
     */
    public static boolean checkBillIDAndPaymentID(String BillID, String PaymentID) {
        int controlMod11 = 11;
        int counter = 2;
        long sum = 0;
        long mod = 0;
        String full = BillID + PaymentID;
        int billID = Integer.parseInt(full.substring(full.length() - 1));
        int controlNum = 0;
        String billIDWithoutControlDigit = full.substring(0, full.length() - 1);
        for (int i = billIDWithoutControlDigit.length() - 1; i >= 0; i--) {
            sum += (long) (Integer.parseInt(billIDWithoutControlDigit.substring(i, i + 1)) * counter);
            counter++;
            if (counter > 7)
                counter = 2;
        }
        mod = sum % controlMod11;
        controlNum = (mod > 1) ? (byte) (controlMod11 - mod) : 0;
        return ((byte) billID != controlNum) ? false : true;
    }


    /**
     * Mod-11 check where the control digit is the second-last character and the body is everything
     * before it; the last character is never used. For "12345", body "123" sums to 16, so the
     * control is 6, which does not match 4.
     */
    public static boolean checkPaymentID(String PaymentID) {
        int controlMod11 = 11;
        int counter = 2;
        long sum = 0;
        long mod = 0;
        int paymentID = Integer.parseInt(PaymentID.substring(PaymentID.length() - 2, PaymentID.length() - 1));
        int controlNum = 0;
        String paymentIDWithoutControlDigit = PaymentID.substring(0, PaymentID.length() - 2);
        for (int i = paymentIDWithoutControlDigit.length() - 1; i >= 0; i--) {
            sum += (long) (Integer.parseInt(paymentIDWithoutControlDigit.substring(i, i + 1)) * counter);
            counter++;
            if (counter > 7)
                counter = 2;
        }
        mod = sum % controlMod11;
        controlNum = (mod > 1) ? (byte) (controlMod11 - mod) : 0;
        return ((byte) paymentID != controlNum) ? false : true;
    }
    // root check

    private static boolean checkRootMethod1() {
        // Flags builds signed with test keys, as reported in the Build.TAGS string.
        String buildTags = Build.TAGS;

        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * True when any of these fixed su binary or Superuser paths exists on the file system; it
     * stops at the first hit.
     */
    private static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Runs "which su"; any line of output means an su binary was found on the PATH.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The child process is destroyed whether or not a line was read, so it never outlives
            // this call.
            if (process != null) process.destroy();
        }
    }

    /**
     * GONE, unlike INVISIBLE, also removes the container from layout, so the views around it close
     * the gap.
     */
    public static void checkVisibilityContainer(RelativeLayout containerDate, boolean showDate) {
        containerDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 1 if date1 is later, -1 if earlier, and 0 if they are equal or either one is null.
     */
    public static int compareDate(Date date1, Date date2) {
        int diff = 0;
        if (date1 != null && date2 != null) {
            diff = date1.after(date2) ? 1 : 0;
            diff = date1.before(date2) ? -1 : diff;
            diff = (date1.equals(date2)) ? 0 : diff;
        }
        return diff;
    }

    /**
     * Turns seconds into unpadded "h:m:s", for example 3725 gives "1:2:5"; hours are not wrapped
     * at 24.
     */
    public static String convertToDuration(long commissionTime) {
        return (int) (commissionTime / 3600) + ":" + ((int) ((commissionTime % 3600) / 60)) + ":" + (int) (commissionTime % 60);
    }

    /**
     * Keeps only characters for which Character.isDigit is true, which includes Persian digits, so
     * "+98 912-123" gives "98912123".
     */
    public static String convertToNumber(String mobile_number) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < mobile_number.length(); i++) {
            if (Character.isDigit(mobile_number.charAt(i))) {
                s.append(mobile_number.charAt(i));
            }
        }
        return s.toString();
    }

    public static void copyTextToClipBoard(Context activityContext, String Link) {
        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed as "Payment link:" whatever text is copied.
        ClipData paymentLinkClip = ClipData.newPlainText("Payment link:", Link);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(paymentLinkClip);
        }
    }

    /**
     * Decodes Base64 with flags 0 (DEFAULT) and returns null for null or empty input; it also
     * returns null when BitmapFactory cannot read the bytes as an image.
     */
    public static Bitmap decodeBase64(String input) {

        if(input != null && !TextUtils.isEmpty(input)) {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
            // caught here.
            byte[] decodedBytes = Base64.decode(input, 0);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        else return null;
    }

    /**
     * Same pattern as androidManifestChanged, for the classes.dex entry, compared with
     * R.string.dex_crc.
     */
    public static boolean dexCRCChanged(Context context) {
        try {
            String path = KarenApplication.getInstance().getPackageCodePath();

            ZipFile zipfile = new ZipFile(path);
            ZipEntry ze = zipfile.getEntry("classes.dex");
            // A package without classes.dex (the host runs the classes from the JVM's class path)
            // counts as changed.
            long dexCrc = ze != null ? ze.getCrc() : -1;
            // The stored resource must never be -1, or a package without classes.dex would count
            // as unchanged.
            if (dexCrc != Long.parseLong(KarenApplication.getInstance().getString(R.string.dex_crc))) {
                Toast.makeText(context, "DexCrc: " + dexCrc, Toast.LENGTH_LONG).show();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts dialog.show() to the UI thread; the try only covers the posting, so an exception
     * thrown later inside show() is not caught here.
     */
    public static void displaySafeDialog(final Activity activity, final Dialog dialog) {
        try {
            activity.runOnUiThread(() -> dialog.show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses as JPEG at quality 100 and Base64-encodes the result; Base64.DEFAULT inserts line
     * breaks into long output.
     */
    public static String encodeToBase64(Bitmap image) {
        String imageEncoded;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", imageEncoded);
        return imageEncoded;
    }

    /**
     * Inserts a comma before each digit whose distance from the end of the string is a multiple of
     * three. For "1234567", i=1 (6 left) and i=4 (3 left) get commas, giving "1,234,567"; i=0 is
     * excluded, so no leading comma.
     */
    public static String formatPriceToFarsi(String PriceString) {
        StringBuilder price_string = new StringBuilder();
        for (int i = 0; i < PriceString.length(); i++) {
            if (Character.isDigit(PriceString.charAt(i))) {
                // Positions are counted over the whole string, non-digits included, so input
                // containing separators or units is grouped by raw length, not by digit count.
                if ((PriceString.length() - i) % 3 == 0 && i > 0 && i != PriceString.length() - 1) {
                    price_string.append("," + PriceString.charAt(i));
                } else {
                    price_string.append(PriceString.charAt(i));
                }

            } else
                price_string.append(PriceString.charAt(i));
        }
        return price_string.toString();
    }

    /**
     * A trailing 'K' or 'M' picks a resource template whose "speed" placeholder receives the
     * number, so "512K" puts "512" in the K template; other suffixes return the input unchanged.
     */
    public static String formatSpeed(Context activityContext, String str) {
        String format;
        String type;
        // An empty string throws StringIndexOutOfBoundsException at charAt(-1).
        if (str.charAt(str.length() - 1) == 'K') {
            format = activityContext.getString(R.string.charge_speed_k_fa);
            type = "K";
        } else if (str.charAt(str.length() - 1) == 'M') {
            format = activityContext.getString(R.string.charge_speed_m_fa);
            type = "M";
        } else {
            return str;
        }
        // replace removes every occurrence of the suffix letter, not just the last one.
        String speed = str.replace(type, "");
        return format.replace("speed", speed);
    }

    public static String formatVolume(Context activityContext, String str) {
        // The last character chooses the template; 'M' and 'G' map to resources and anything else
        // returns the input as is.
        char type = str.charAt(str.length() - 1);
        // The unit letter becomes a space rather than being removed, so "10G" puts "10 " (with a
        // trailing space) into the template.
        String volume = str.replace(type, ' ');
        int formatRes;
        if (type == 'M') {
            formatRes = R.string.charge_volume_m_fa;
        } else if (type == 'G') {
            formatRes = R.string.charge_volume_g_fa;
        } else {
            return str;
        }
        return activityContext.getString(formatRes).replace("volume", volume);
    }

    /**
     * Maps the first six digits of a card number to a bank logo drawable, testing prefixes in
     * order; the first match wins and an unknown prefix returns 0, so callers must treat 0 as no
     * logo.
     */
    public static int getBankLogo(String cardNumber) {
        int res = 0;
        if (cardNumber.startsWith("603799")) {
            res = R.drawable.ic_melli;
        } else if (cardNumber.startsWith("589210")) {
            res = R.drawable.ic_sepah;
        } else if (cardNumber.startsWith("627648")) {
            res = R.drawable.ic_tose_saderat;
        } else if (cardNumber.startsWith("603770")) {
            res = R.drawable.ic_keshavarzi;
        } else if (cardNumber.startsWith("628023")) {
            res = R.drawable.ic_maskan;
        } else if (cardNumber.startsWith("502908")) {
            res = R.drawable.ic_tosee;
        } else if (cardNumber.startsWith("627412")) {
            res = R.drawable.ic_eghtesad_novin;
        } else if (cardNumber.startsWith("622106")) {
            res = R.drawable.ic_parsian;
        } else if (cardNumber.startsWith("502229")) {
            res = R.drawable.ic_pasrgad;
        } else if (cardNumber.startsWith("627488")) {
            res = R.drawable.ic_kar_afarin;
        } else if (cardNumber.startsWith("621986")) {
            res = R.drawable.ic_saman;
        } else if (cardNumber.startsWith("639346")) {
            res = R.drawable.ic_sina;
        } else if (cardNumber.startsWith("639607")) {
            res = R.drawable.ic_sarmaye;
        } else if (cardNumber.startsWith("603769")) {
            res = R.drawable.ic_saderat;
        } else if (cardNumber.startsWith("610433")) {
            res = R.drawable.ic_mellat;
        } else if (cardNumber.startsWith("589463")) {
            res = R.drawable.ic_refah;
        } else if (cardNumber.startsWith("636214")) {
            res = R.drawable.ic_ayande;
        } else if (cardNumber.startsWith("627353")) {
            res = R.drawable.ic_tejarat;
        } else if (cardNumber.startsWith("502806")) {
            res = R.drawable.ic_shahr;
        } else if (cardNumber.startsWith("502938")) {
            res = R.drawable.ic_dey;
        } else if (cardNumber.startsWith("504172")) {
            res = R.drawable.ic_resalat;
        } else if (cardNumber.startsWith("504706")) {
            res = R.drawable.ic_shahr;
        } else if (cardNumber.startsWith("505416")) {
            res = R.drawable.ic_gardeshgari;
        } else if (cardNumber.startsWith("505785")) {
            res = R.drawable.ic_iranzamin;
        } else if (cardNumber.startsWith("505801")) {
            res = R.drawable.ic_kosar;
        } else if (cardNumber.startsWith("505809")) {
            res = R.drawable.ic_khavarmiyane;
        } else if (cardNumber.startsWith("585947")) {
            res = R.drawable.ic_khavarmiyane;
        } else if (cardNumber.startsWith("627648")) {
            res = R.drawable.ic_tose_saderat;
        } else if (cardNumber.startsWith("627760")) {
            res = R.drawable.ic_post_bank;
        } else if (cardNumber.startsWith("627961")) {
            res = R.drawable.ic_sanat_madan;
        } else if (cardNumber.startsWith("636949")) {
            res = R.drawable.ic_hekmat_iraniyan;
        } else if (cardNumber.startsWith("639194")) {
            res = R.drawable.ic_parsian;
        } else if (cardNumber.startsWith("639347")) {
            res = R.drawable.ic_pasrgad;
        } else if (cardNumber.startsWith("639370")) {
            res = R.drawable.ic_kar_afarin;
        } else if (cardNumber.startsWith("639599")) {
            res = R.drawable.ic_ghavamin;
        } else if (cardNumber.startsWith("628157")) {
            res = R.drawable.ic_tosee;
        } else if (cardNumber.startsWith("606256")) {
            res = R.drawable.ic_asgariye;
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Like getBankLogo but returns a string resource for the bank name; an unknown prefix returns
     * R.string.LI_CARDNUMBER_DEFAULT instead of 0.
     */
    public static int getBankName(String data) {
        String cardNumber = data;
        int res = 0;
        if (cardNumber.startsWith("603799")) {
            res = R.string.LI_CARDNUMBER_603799;
        } else if (cardNumber.startsWith("589210")) {
            res = R.string.LI_CARDNUMBER_589210;
        } else if (cardNumber.startsWith("627648")) {
            res = R.string.LI_CARDNUMBER_627648;
        } else if (cardNumber.startsWith("603770")) {
            res = R.string.LI_CARDNUMBER_603770;
        } else if (cardNumber.startsWith("628023")) {
            res = R.string.LI_CARDNUMBER_628023;
        } else if (cardNumber.startsWith("502908")) {
            res = R.string.LI_CARDNUMBER_502908;
        } else if (cardNumber.startsWith("627412")) {
            res = R.string.LI_CARDNUMBER_627412;
        } else if (cardNumber.startsWith("622106")) {
            res = R.string.LI_CARDNUMBER_622106;
        } else if (cardNumber.startsWith("639347")) {
            res = R.string.LI_CARDNUMBER_639347;
        } else if (cardNumber.startsWith("627488")) {
            res = R.string.LI_CARDNUMBER_627488;
        } else if (cardNumber.startsWith("621986")) {
            res = R.string.LI_CARDNUMBER_621986;
        } else if (cardNumber.startsWith("639346")) {
            res = R.string.LI_CARDNUMBER_639346;
        } else if (cardNumber.startsWith("639607")) {
            res = R.string.LI_CARDNUMBER_639607;
        } else if (cardNumber.startsWith("603769")) {
            res = R.string.LI_CARDNUMBER_603769;
        } else if (cardNumber.startsWith("610433")) {
            res = R.string.LI_CARDNUMBER_610433;
        } else if (cardNumber.startsWith("589463")) {
            res = R.string.LI_CARDNUMBER_589463;
        } else if (cardNumber.startsWith("636214")) {
            res = R.string.LI_CARDNUMBER_636214;
        } else if (cardNumber.startsWith("627353")) {
            res = R.string.LI_CARDNUMBER_627353;
        } else if (cardNumber.startsWith("983254")) {
            res = R.string.LI_CARDNUMBER_983254;
        } else if (cardNumber.startsWith("502806")) {
            res = R.string.LI_CARDNUMBER_502806;
        } else if (cardNumber.startsWith("502938")) {
            res = R.string.LI_CARDNUMBER_502938;
        } else if (cardNumber.startsWith("504172")) {
            res = R.string.LI_CARDNUMBER_504172;
        } else if (cardNumber.startsWith("504706")) {
            res = R.string.LI_CARDNUMBER_504706;
        } else if (cardNumber.startsWith("505416")) {
            res = R.string.LI_CARDNUMBER_505416;
        } else if (cardNumber.startsWith("505785")) {
            res = R.string.LI_CARDNUMBER_505785;
        } else if (cardNumber.startsWith("505801")) {
            res = R.string.LI_CARDNUMBER_505801;
        } else if (cardNumber.startsWith("505809")) {
            res = R.string.LI_CARDNUMBER_505809;
        } else if (cardNumber.startsWith("585947")) {
            res = R.string.LI_CARDNUMBER_585947;
        } else if (cardNumber.startsWith("606373")) {
            res = R.string.LI_CARDNUMBER_606373;
        } else if (cardNumber.startsWith("627648")) {
            res = R.string.LI_CARDNUMBER_627648;
        } else if (cardNumber.startsWith("627760")) {
            res = R.string.LI_CARDNUMBER_627760;
        } else if (cardNumber.startsWith("627961")) {
            res = R.string.LI_CARDNUMBER_627961;
        } else if (cardNumber.startsWith("636949")) {
            res = R.string.LI_CARDNUMBER_636949;
        } else if (cardNumber.startsWith("639194")) {
            res = R.string.LI_CARDNUMBER_639194;
        } else if (cardNumber.startsWith("639347")) {
            res = R.string.LI_CARDNUMBER_639347;
        } else if (cardNumber.startsWith("639370")) {
            res = R.string.LI_CARDNUMBER_639370;
        } else if (cardNumber.startsWith("639599")) {
            res = R.string.LI_CARDNUMBER_639599;
        } else if (cardNumber.startsWith("502229")) {
            res = R.string.LI_CARDNUMBER_502229;
        } else if (cardNumber.startsWith("628157")) {
            res = R.string.LI_CARDNUMBER_628157;
        } else if (cardNumber.startsWith("606256")) {
            res = R.string.LI_CARDNUMBER_606256;
        } else {
            res = R.string.LI_CARDNUMBER_DEFAULT;
        }
        return res;
    }

    /**
     * Whole-string match against VALID_CELL_NUMBER_REGEX; a null argument throws
     * NullPointerException.
     */
    public static boolean getCellNumberValidate(String CellNumber) {
        return VALID_CELL_NUMBER_REGEX.matcher(CellNumber).matches();
    }

    /**
     * Maps 'A' to 10 through 'Z' to 35, the letter values the IBAN mod-97 check needs; lowercase
     * letters and any other character return 0, which getIbanIdValidat treats as invalid.
     */
    private static int getCodeIdIban(char ch) {
        char[] abc = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        for (int i = 0; i < 26; i++) {
            if (ch == abc[i]) {
                return 10 + i;
            }
        }

        return 0;
    }

    /**
     * Picks a drawable from a one-character bill type; type '5' is then refined by the
     * three-character merchantId, and anything unmatched falls back to R.drawable.ic_bill.
     */
    private static int getCorrectBillTypeIcon(char billCode, String merchantId) {
        int icon = R.drawable.ic_bill;
        switch (billCode) {
            case '1':
                icon = R.drawable.ic_ab_withe_abi;
                break;
            case '2':
                icon = R.drawable.ic_bargh_withe_soorati;
                break;
            case '3':
                icon = R.drawable.ic_gaz__withe_soorati;
                break;
            case '4':
                icon = R.drawable.ic_mokhaberat;
                break;
            case '5':
                switch (merchantId) {
                    case "090":
                        icon = R.drawable.ic_hamrah;
                        break;
                    case "935":
			icon = R.drawable.ic_irancell;
                        break;
                    case "921":
                        icon = R.drawable.ic_rightell;
                        break;
                    default:
                        icon = R.drawable.ic_hamrah;
                }
                break;
            case '6':
                icon = R.drawable.ic_shahrdari_logo;
                break;
            case '9':
                icon = R.drawable.ic_police_logo_white;
                break;
            default:
                icon = R.drawable.ic_bill;
                break;

        }
        return icon;
    }

    /**
     * billType is a type code ("1" to "12") or a bill id, whose second-last digit is its type and
     * the three digits before that its company code.
     */
    public static int getCorrectBillTypeIcon(String billType) {
        // For a bill id longer than four characters, the type is the second-last character and the
        // merchant code is the three characters before it: "1234567890123" gives type "2" and
        // merchant "901". Shorter input is a type code and is passed as both arguments, so type
        // "5" lands in the default merchant branch.
        if (billType.length() > 4)
            return getCorrectBillTypeIconreceipt(billType.substring(billType.length() - 2, billType.length() - 1), billType.substring(billType.length() - 5, billType.length() - 2));
        return getCorrectBillTypeIconreceipt(billType, billType);
    }

    /**
     * Resolves a type code and merchant code to a drawable. Codes "6", "10" and "12" share one
     * logo, as do "9" and "11"; unknown codes get R.drawable.ic_bill.
     */
    private static int getCorrectBillTypeIconreceipt(String billType, String merchantId) {
        int icon = R.drawable.ic_bill;
        switch (billType) {
            case "1":
                icon = R.drawable.ic_ab_withe_abi;
                break;
            case "2":
                icon = R.drawable.ic_bargh_withe_soorati;
                break;
            case "3":
                icon = R.drawable.ic_gaz__withe_soorati;
                break;
            case "4":
                icon = R.drawable.ic_mokhaberat;
                break;
            case "5":
                switch (merchantId) {
                    case "090":
                        icon = R.drawable.mci;
                        break;
                    case "935":
                        icon = R.drawable.mtn;
                        break;
                    case "921":
                        icon = R.drawable.ic_rightel_white;
                        break;
                    case "998":
                        icon = R.drawable.shatel;
                        break;
                    default:
                        icon = R.drawable.mci;
                }
                break;
            case "10":
                icon = R.drawable.ic_shahrdari_logo;
                break;
            case "11":
                icon = R.drawable.ic_police_logo_white;
                break;
            case "6":
                icon = R.drawable.ic_shahrdari_logo;
                break;
            case "12":
                icon = R.drawable.ic_shahrdari_logo;
                break;
            case "9":
                icon = R.drawable.ic_police_logo_white;
                break;
            default:
                icon = R.drawable.ic_bill;
                break;

        }
        return icon;
    }

    /** billID is a bill id or a type code, as for getCorrectBillTypeIcon. */
    public static String getCorrectBillTypeName(Context activityContext, String billID) {
        // Same split into type and merchant as getCorrectBillTypeIcon(String), so the name and the
        // icon for a bill id always come from the same two substrings.
        if (billID.length() > 4)
            return getCorrectBillTypeName(activityContext, billID.substring(billID.length() - 2, billID.length() - 1), billID.substring(billID.length() - 5, billID.length() - 2));
        return getCorrectBillTypeName(activityContext, billID, billID);
    }

    /**
     * Looks the label up in R.array.bill_types by fixed index, so the array needs at least 13
     * entries in exactly this order. Unknown types share index 10 with type "10", and type "5"
     * with an unmatched merchant uses index 4.
     */
    private static String getCorrectBillTypeName(Context activityContext, String billType, String merchantId) {
        String label = "";
        // The array is read from resources on every call, so the label follows the current
        // locale's resources.
        String[] bill_type_vals = activityContext.getResources().getStringArray(R.array.bill_types);

        switch (billType) {
            case "1":
                label = bill_type_vals[0];
                break;
            case "2":
                label = bill_type_vals[1];
                break;
            case "3":
                label = bill_type_vals[2];
                break;
            case "4":
                label = bill_type_vals[3];
                break;
            case "5":
                switch (merchantId) {
                    case "090":
                        label = bill_type_vals[5];
                        break;
                    case "935":
                        label = bill_type_vals[6];
                        break;
                    case "921":
                        label = bill_type_vals[7];
                        break;
                    default:
                        label = bill_type_vals[4];
                }
                break;
            case "10":
                label = bill_type_vals[10];
                break;
            case "11":
                label = bill_type_vals[11];
                break;
            case "12":
                label = bill_type_vals[12];
                break;
            case "6":
                label = bill_type_vals[8];
                break;
            case "9":
                label = bill_type_vals[9];
                break;
            default:
                label = bill_type_vals[10];
                break;
        }
        return label;
    }

    /**
     * Unlike getCorrectBillTypeName, this never splits a bill id; the argument is used as both
     * type and merchant, so a full bill id falls to the default label and type "5" always gets
     * index 4.
     */
    public static String getCorrectBillTypeName2(Context activityContext, String billID) {
        return getCorrectBillTypeName2(activityContext, billID, billID);
    }

    /**
     * Same index mapping as getCorrectBillTypeName, but over R.array.bill_types2, which must also
     * hold at least 13 entries.
     */
    private static String getCorrectBillTypeName2(Context activityContext, String billType, String merchantId) {
        String label = "";
        String[] bill_type_vals = activityContext.getResources().getStringArray(R.array.bill_types2);

        switch (billType) {
            case "1":
                label = bill_type_vals[0];
                break;
            case "2":
                label = bill_type_vals[1];
                break;
            case "3":
                label = bill_type_vals[2];
                break;
            case "4":
                label = bill_type_vals[3];
                break;
            case "5":
                switch (merchantId) {
                    case "090":
                        label = bill_type_vals[5];
                        break;
                    case "935":
                        label = bill_type_vals[6];
                        break;
                    case "921":
                        label = bill_type_vals[7];
                        break;
                    default:
                        label = bill_type_vals[4];
                }
                break;
            case "10":
                label = bill_type_vals[10];
                break;
            case "11":
                label = bill_type_vals[11];
                break;
            case "12":
                label = bill_type_vals[12];
                break;
            case "6":
                label = bill_type_vals[8];
                break;
            case "9":
                label = bill_type_vals[9];
                break;
            default:
                label = bill_type_vals[10];
                break;
        }
        return label;
    }

    /**
     * month is zero-based as in Calendar (0 is January); the time is cleared to midnight in the
     * default time zone. A lenient Calendar rolls overflow forward, so month 0 with day 32 gives
     * February 1.
     */
    public static Date getDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean getEmailValidate(String Email) {
        // find() is used, but the pattern's anchors make it behave like a full match.
        return VALID_EMAIL_ADDRESS_REGEX.matcher(Email).find();
    }

    /**
     * @param key     Hex String
     * @param keySize key size in bits: 56, 112 or 168
     * @return the key bytes
     */
    public static byte[] getEncryptionKey(String key, int keySize) throws IllegalBlockSizeException, InvalidKeyException {
        // Checks that the hex length fits the bit size and converts it to bytes: 56 bits needs 16
        // hex characters (8 bytes), 112 needs 32 (16 bytes), and 168 accepts 32 or 48. Any other
        // size or length throws InvalidKeyException.
        int len = key.length();
        byte[] keybytes = null;
        if (keySize == 56) {
            if (len != 16)
                throw new InvalidKeyException("Hex Key length should be 16 for a " + keySize + " Bit Encryption, found [" + len + "]");
        } else if (keySize == 112) {
            if (len != 32)
                throw new InvalidKeyException("Hex Key length should be " + 32 + " for a " + keySize + " Bit Encryption, found[" + len + "]");
        } else if (keySize == 168) {
            if (len == 32 || len == 48) {
                // A 32-character key for 168 bits is extended by its own first 16 hex characters,
                // so bytes K1 K2 become K1 K2 K1, 24 bytes in all.
                if (len == 32) {
                    String temk = key.substring(0, 16);
                    key = key + temk;
                }
            } else
                throw new InvalidKeyException("Hex Key length should be 32 or 48 for a " + keySize + " Bit Encryption, found[" + len + "]");
        } else throw new InvalidKeyException("Invalid Key Size, expected one of [56, 112, 168]" + ", found[" + keySize + "]");
        // Non-hex pairs do not fail here; getHexIntArray maps them through its fallback, so only
        // the length is actually validated.
        keybytes = getHexByteArray(key);
        return keybytes;
    }

    /**
     * Maps a numeric result code to its message resource; codes not listed return null, so callers
     * must handle null.
     */
    public static String getErrorMessage(Context activityContext, int prCode) {
        switch (prCode) {
            case 1001:
                return activityContext.getString(R.string.message_error_1001);
            case 1101:
                return activityContext.getString(R.string.message_error_1101);
            case 1102:
                return activityContext.getString(R.string.message_error_1102);
            case 1103:
                return activityContext.getString(R.string.message_error_1103);
            case 1104:
                return activityContext.getString(R.string.message_error_1104);
            case 1105:
                // Message 1105 has a "store_name" placeholder that is filled from the current
                // Statics.distributionType through getStoreName.
                String storeField = activityContext.getString(R.string.message_error_1105);
                storeField = storeField.replace("store_name", getStoreName(activityContext, Statics.distributionType));
                return storeField;
            case 1106:
                return activityContext.getString(R.string.message_error_1106);
            case 1107:
                return activityContext.getString(R.string.message_error_1107);
            case 1108:
                return activityContext.getString(R.string.message_error_1108);
            case 1109:
                return activityContext.getString(R.string.message_error_1109);
            case 1110:
                return activityContext.getString(R.string.message_error_1110);
            case 1111:
                return activityContext.getString(R.string.message_error_1111);
            case 1112:
                return activityContext.getString(R.string.message_error_1112);
            case 1113:
                return activityContext.getString(R.string.message_error_1113);
            case 1120:
                return activityContext.getString(R.string.message_error_1120);
            case 1121:
                return activityContext.getString(R.string.message_error_1121);
            case 1200:
                return activityContext.getString(R.string.message_error_1200);
            case 1201:
                return activityContext.getString(R.string.message_error_1201);
            case 1202:
                return activityContext.getString(R.string.message_error_1202);
            case 1301:
                return activityContext.getString(R.string.message_error_1301);
            default:
                return null;
        }
    }

    /**
     * Returns the extension including the dot, for example "photo.jpg" gives ".jpg"; a path with
     * no dot makes substring(-1) throw StringIndexOutOfBoundsException.
     */
    public static String getExtentionFromPath(String imagePath) {
        return imagePath.substring(imagePath.lastIndexOf("."));
    }

    /**
     * Size in bytes, or -1 when the path is missing or names a directory.
     */
    public static long getFileSize(String _text) {
        File file = new File(_text);
        if (file.exists() && file.isFile())
            return file.length();//    return in bytes
        else {
            System.out.println("File doesn't exist");
            return -1;
        }
    }

    /**
     * Produces the SHA-1 of the first signing certificate as uppercase colon-separated hex through
     * byte2HexFormatted; isAppResigned compares this with a fixed fingerprint.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static String getFingerPrint(Context context) {
        PackageManager pm = context.getPackageManager();

        String pkgName = context.getPackageName();
        String fingerPrint = null;

        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When getPackageInfo fails, an empty array is used, so the signatures[0] read on the next
        // line throws ArrayIndexOutOfBoundsException.
        Signature[] signatures = info != null ? info.signatures : new Signature[0];
        byte[] cert = signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            // The bytes are re-parsed as an X.509 certificate so the digest covers its DER
            // encoding from getEncoded().
            c = cf != null ? (X509Certificate) cf.generateCertificate(input) : null;
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // If the certificate could not be parsed, an empty digest is formatted, giving an
            // empty fingerprint that cannot match any real one.
            byte[] publicKey = c != null ? md.digest(c.getEncoded()) : new byte[0];
            fingerPrint = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return fingerPrint;
    }

    /**
     * Convert a Hex String to a byte Array
     *
     * @param hexString Hex String
     * @return byte array
     */
    private static byte[] getHexByteArray(String hexString) throws IllegalBlockSizeException {
        // Each int from getHexIntArray is already masked to 0..255, so the narrowing cast keeps
        // the bit pattern: 0xFF becomes (byte) -1.
        int[] tmpKey = getHexIntArray(hexString);
        byte[] tmpBytes = new byte[tmpKey.length];
        for (int i = 0; i < tmpKey.length; i++) {
            tmpBytes[i] = (byte) tmpKey[i];
        }
        return tmpBytes;
    }

    /**
     * Convert a Hex String to an integer array
     *
     * @param hexString Hex String
     * @throws IllegalBlockSizeException if the length is not a multiple of 2
     */
    public static int[] getHexIntArray(String hexString) throws IllegalBlockSizeException {
        // Parses the string two characters at a time into values 0 to 255, for example "0aFF"
        // gives {10, 255}; an odd length throws IllegalBlockSizeException.
        int k = 0;
        if (hexString.length() % 2 != 0) {
            throw new IllegalBlockSizeException("Invalid Hex String, Hex representation length is not a multiple of 2");
        }

        int[] tmpKey = new int[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); ) {
            int r;

            // The two ++i calls advance the loop index by two per pair; the loop header has no
            // step of its own.
            String tmpStr = "" + hexString.substring(i, ++i) + hexString.substring(i, ++i);
            try {
                r = Integer.parseInt(tmpStr, 16);
            } catch (Exception e) {
                // A pair that is not hex still gives a value instead of an error: the sum of the
                // two char codes modulo 100, so "zz" gives (122 + 122) % 100 = 44.
                r = (tmpStr.charAt(0) + tmpStr.charAt(1)) % 100;
            }
            tmpKey[k++] = (r & 0xff);
        }

        return tmpKey;
    }

    /**
     * Lowercase hex, two digits per byte, no separators, for example {0x0A, (byte) 0xFF} gives
     * "0aff".
     */
    public static String getHexString(byte[] b) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            int n = b[i];
            String hs = Integer.toHexString(n & 0xff);
            // toHexString drops the leading zero of values below 16, so a '0' is added first.
            if (hs.length() == 1) {
                hex.append(0);
            }
            hex.append(hs);
        }
        return (hex.toString());
    }

    /**
     * IBAN mod-97 check: the first four characters move to the end, the two leading country
     * letters become numbers (A=10 ... Z=35), and the whole number modulo 97 must equal 1.
     */
    public static boolean getIbanIdValidat(String Data) {
        try {
            char ch0 = Data.charAt(0);
            int c0 = getCodeIdIban(ch0);
            char ch1 = Data.charAt(1);
            int c1 = getCodeIdIban(ch1);
            // Lowercase or non-letter country characters map to 0 and fail at once; any other
            // character that later breaks the BigInteger parse also returns false, through the
            // catch.
            if (c0 == 0 || c1 == 0) return false;
            String iban = Data.substring(4) + Data.substring(0, 4);
            // replace changes every occurrence of the letter; because the rest must be digits for
            // BigInteger to parse, only the moved prefix normally holds letters.
            iban = iban.replace("" + ch0, "" + c0);
            iban = iban.replace("" + ch1, "" + c1);
            BigInteger data = new BigInteger(iban);
            BigInteger mod = data.mod(new BigInteger("97"));
            return mod.equals(new BigInteger("1"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses text of the form "POINT (a b)" into LatLng(a, b), case-insensitively. null input
     * returns null, while text that cannot be parsed returns (0, 0).
     */
    public static LatLng getLocationLatLng(String location) {
        LatLng latLng = new LatLng(0.0, 0.0);
        if (location != null) {
            String lowerCased = location.toLowerCase();
            try {
                // Skips the first six characters ("point "), then takes the text between "(" and
                // the first space as the first value, and between that space and ")" as the
                // second.
                String first = lowerCased.substring(6);
                String second = first.substring(first.indexOf("(") + 1, first.indexOf(" "));
                String third = first.substring(first.indexOf(" ") + 1, first.indexOf(")"));
                latLng = new LatLng(Double.parseDouble(second), Double.parseDouble(third));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return null;
        }
        return latLng;
    }

    /**
     * Reads the Wi-Fi MAC: below API 23 from WifiManager, otherwise from the "wlan0" network
     * interface.
     */
    @SuppressLint("HardwareIds")
    public static String getMyMAC(Context context) {
        String macAddress = "";
        if (Build.VERSION.SDK_INT < 23) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        } else {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Bytes are written as unpadded hex, so 0x0A becomes "a" rather than
                            // "0a"; the trailing colon is removed just below.
                            res1.append(Integer.toHexString(b & 0xFF)).append(":");
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        return res1.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned when no wlan0 interface is found or listing interfaces throws; a wlan0
            // without a hardware address returns "" instead.
            return "02:00:00:00:00:00";
        }
        return macAddress;
    }

    /**
     * @param Nin -> National Icode (Idd)
     * @return true : false
     */
    public static boolean getNationalIdValidat(String Nin) {
        // Checks a ten-digit national id. Ids made of one repeated digit are rejected. The first
        // nine digits are weighted 10 down to 2 and summed, then taken mod 11. If the remainder is
        // below 2 the check digit must equal it; otherwise it must equal 11 minus it. For
        // "0012345679" the sum is 112 and 112 % 11 = 2, so the check digit must be 9, and it is.
        try {
            String[] nin = new String[]{"0000000000", "1111111111",
                    "2222222222", "3333333333", "4444444444", "5555555555",
                    "6666666666", "7777777777", "8888888888", "9999999999"};
            for (int i = 0; i < 10; i++) {
                if (nin[i].equals(Nin)) return false;
            }
            long controlMod11 = 11;
            long sum = 0;
            long mod;
            // Fewer than ten characters or a non-digit throw inside the try and return false;
            // characters after the tenth are ignored.
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(0))) * 10);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(1))) * 9);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(2))) * 8);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(3))) * 7);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(4))) * 6);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(5))) * 5);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(6))) * 4);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(7))) * 3);
            sum += (long) (Integer.parseInt(String.valueOf(Nin.charAt(8))) * 2);
            int checkDigit = Integer.parseInt(String.valueOf(Nin.charAt(9)));
            mod = sum % controlMod11;
            long ndns = checkDigit;
            return ((mod < 2 && ndns == mod) || (mod >= 2 && controlMod11 - mod == ndns));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The id is not used; the same generic mobile icon is returned for every operator.
     */
    public static int getOperatorLogoId(int operator_id) {
        int icon = R.drawable.ic_mobile;

        return icon;
    }

    /**
     * operator_id is 1-based into R.array.operators_array; 0 or a value past the array size throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getOperatorName(Context activityContext, int operator_id) {
        String label = "";
        String[] op_names_vals = activityContext.getResources().getStringArray(R.array.operators_array);
        label = op_names_vals[operator_id - 1];
        return label;
    }

    /**
     * Maps a leading-zero mobile number to an operator code by prefix: 1, 2, 3 or 5, and -1 when
     * no prefix matches, including numbers written without the leading 0.
     */
    public static int getOperatorType(String cellNumber) {
        int operationNum = -1;
        // "0998" is excluded here because it also starts with "099" and would otherwise be code 1;
        // it is handled by the last branch.
        if (cellNumber.startsWith("091") || (cellNumber.startsWith("099") && !cellNumber.startsWith("0998"))) {
            operationNum = 1;
        } else if (cellNumber.startsWith("093") || cellNumber.startsWith("090") || cellNumber.startsWith("094")) {
            operationNum = 2;
        } else if (cellNumber.startsWith("092")) {
            operationNum = 3;
        } else if (cellNumber.startsWith("0998")) {
            operationNum = 5;
        }
        return operationNum;
    }

    /**
     * Truncates to at most overview_len characters; shorter text is returned as is, and a negative
     * length throws from substring.
     */
    public static String getOverview(String overview, int overview_len) {

        String overview2 = overview;
        int end_index = 0;
        if (overview.length() > overview_len) {
            overview2 = overview.substring(end_index, overview_len);
        }

        return overview2;
    }

    private static String getPackageName(Context c) {
        return c.getPackageName();
    }

    /**
     * Builds an encrypted PIN block. The application id, zero-padded to 16 digits, is the key, and
     * the account number without its first digit, followed by that key from its third character,
     * is hex-encoded as the third argument to PinBlockEncryptionUtil.encryptPinBlock with size
     * 168.
     */
    public static String getPinBlock(String pin, String accountNumber) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException {

        String key = Long.toString(Statics.getApplicationId());

        // The id is parsed with Integer.parseInt, so an id outside the int range throws
        // NumberFormatException; id 12345 gives "0000000000012345".
        String combinedKey = String.format(Locale.ENGLISH, "%016d", Integer.parseInt(key));

        String encryptedKey = PinBlockEncryptionUtil.encryptPinBlock(combinedKey, pin, toHex(accountNumber.substring(1).concat(combinedKey.substring(2))), 168);

        return encryptedKey;
    }

    /**
     * Looks up the DATA column of the first row for the URI and returns "Not found" when there is
     * no cursor, no row or a null value, so callers must check for that string rather than null.
     */
    public static String getRealImagePath(Context context, Uri contentUri) {

        Cursor cursor = context.getContentResolver().query(
                contentUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
                null, null);
        String result = null; // result, null by default

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(columnIndex);
            }
            // The cursor is closed on every path that opened one, before the fallback string is
            // chosen.
            cursor.close();
        }
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    /**
     * Maps codes 71, 72 and 73 to a prepaid or postpaid label, with the postpaid ones combined
     * with a second word and a space; any other code gives "".
     */
    public static String getSimCardTypeName(Context activityContext, int prepaid) {
        String text = "";

        switch (prepaid) {
            case 71:
                text = activityContext.getString(R.string.prepaid_label_fa);
                break;
            case 72:
                text = activityContext.getString(R.string.postpaid_label_fa) + " " + activityContext.getString(R.string.cash_label_fa);
                break;
            case 73:
                text = activityContext.getString(R.string.postpaid_label_fa) + " " + activityContext.getString(R.string.aqsat_label_fa);
                break;
        }

        return text;
    }

    /**
     * Maps store ids 31 to 36 to entries 0 to 5 of R.array.store_names; any other id falls back to
     * entry 1, the same as id 32.
     */
    private static String getStoreName(Context activityContext, int store_id) {

        String label = "";
        String[] store_names_vals = activityContext.getResources().getStringArray(R.array.store_names);

        switch (store_id) {
            case 31:
                label = store_names_vals[0];
                break;
            case 32:
                label = store_names_vals[1];
                break;
            case 33:
                label = store_names_vals[2];
                break;
            case 34:
                label = store_names_vals[3];
                break;
            case 35:
                label = store_names_vals[4];
                break;
            case 36:
                label = store_names_vals[5];
                break;
            default:
                label = store_names_vals[1];
                break;
        }
        return label;
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class; any lookup
     * or invocation error propagates to the caller.
     */
    private static String getSystemProperty(String propName) throws
            Exception {
        Class c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class);
        // get is static, so the receiver passed to invoke is ignored.
        return (String) get.invoke(c, propName);
    }

    /**
     * Returns a fixed label for order types 0 to 3 and "" for any other type.
     */
    public static String getTitleOpration(int orderType) {
        String pay = "";
        switch (orderType) {
            case 0:
                pay = "\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u06cc\u0646 \u06a9\u0627\u067e";
                break;
            case 3:
                pay = "\u062e\u0631\u06cc\u062f \u0634\u0627\u0631\u0698";
                break;
            case 2:
                pay = "\u0628\u0633\u062a\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc";
                break;
            case 1:
                pay = "\u062e\u0631\u06cc\u062f";
                break;
            default:
        }
        return pay;
    }

    /**
     * Today's date as "yyyy-MM-dd" in the default time zone, with Latin digits because of
     * Locale.ENGLISH.
     */
    public static String getTodayDate() {
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);

        String todayDate = sdf.format(Calendar.getInstance().getTime());
        return todayDate;
    }

    /**
     * 12-hour time with an AM/PM marker, for example "2024-03-07 09:05:03 PM".
     */
    public static String getTodayDateTime() {
        String strDateFormat = "yyyy-MM-dd hh:mm:ss aa";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);

        String todayDate = sdf.format(Calendar.getInstance().getTime());
        return todayDate;
    }

    /**
     * Tries Wi-Fi first, then mobile data, then whatever network is active, and returns true as
     * soon as one reports isConnected().
     */
    public static boolean hasInternetConnection(Context context) {
        boolean hasConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo networkMobile;
        if (network != null && network.isConnected()) {
            hasConnected = true;
        } else {
            networkMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkMobile != null && networkMobile.isConnected()) {
                hasConnected = true;
            } else {
                network = cm.getActiveNetworkInfo();
                hasConnected = network != null && network.isConnected();
            }
        }

        return hasConnected;
    }

    /**
     * Hides the keyboard using the window token of the given view; the view must be attached, or
     * the token is null and nothing is hidden.
     */
    public static void hideSoftKey(Context mainActivity, View view) {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the resulting
            // NullPointerException is caught just below, so the call does nothing.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the running package name with the fixed "com.sollelia.app"; any other name returns
     * true.
     */
    public static boolean iAmNotOriginalApp() {
        String packageName = getPackageName(KarenApplication.getInstance());
        if (!packageName.equals("com.sollelia.app")) {
            Log.d("Package Name Changed", "");
            return true;
        }
        return false;
    }

    /**
     * Result codes listed here keep the current trace number (false); every other code asks for a
     * new one (true).
     */
    public static boolean increaseTraceNumber(MasoudService masoudService) {
        boolean newTraceNumber;
        switch (masoudService.getReqObj().getPrCode()) {
            case 300000:
            case 310000:
            case 340000:
            case 400000:
            case 410000:
                newTraceNumber = false;
                break;
            default:
                newTraceNumber = true;
        }
        return newTraceNumber;
    }

    /**
     * Calls ProviderInstaller.installIfNeeded, which blocks while it asks Google Play services to
     * install an up-to-date security provider; when Play services is missing or needs repair, the
     * exception is only logged.
     */
    public static void initializeSSLContext(Context mContext) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares getFingerPrint's SHA-1 with a fixed colon-separated value; any difference,
     * including an empty fingerprint, returns true.
     */
    public static boolean isAppResigned() {
        String fingerPrint = getFingerPrint(KarenApplication.getInstance());
        if (!fingerPrint.equals("84:22:9D:BB:74:03:52:57:CE:5E:B4:FC:A3:FE:EB:D9:1A:1C:E7:31")) {
            Timber.d("Signature does not match!");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDebuggable() {
        boolean debuggable = false;
        // FLAG_DEBUGGABLE is a bit in ApplicationInfo.flags, so a non-zero AND means the installed
        // build is debuggable.
        if (0 != (KarenApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            Timber.d("isDebuggable");
            debuggable = true;
        }
        return debuggable;
    }

    /**
     * The three checks run in order and || stops at the first positive, so the su process is only
     * spawned when the tag and path checks both fail.
     */
    public static Boolean isDeviceRooted() {
        boolean rooted = checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
        if (rooted) {
            logEvent("isDeviceRooted");
        }
        return rooted;
    }

    /**
     * A stricter pattern than VALID_EMAIL_ADDRESS_REGEX: the domain needs at least one dot-ended
     * label and a top-level part of 2 to 4 letters, and the whole string must match.
     */
    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Heuristics on Build fields that emulator images commonly report; any single match counts,
     * and a hit is sent to analytics.
     */
    public static boolean isEmulator() {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
        if (emulator) {
            logEvent("isEmulator");
        }
        return emulator;
    }

    /**
     * Any exception from the lookup, not just a missing package, counts as not installed.
     */
    public static boolean isInstalledApp(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Matches running services by class name. Since Android 8.0, getRunningServices returns only
     * the caller's own services, so this detects only services of this app.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result codes listed first always start a transaction; 400000 and 410000 start one only
     * when the request MTI equals Statics.FINANCIAL_TRANSACTION_INIT_MTI; all others never do.
     */
    public static boolean isTransactionStarting(MasoudService masoudService) {
        boolean istransactionStarting;
        switch (masoudService.getReqObj().getPrCode()) {
            case 320000:
            case 330000:
            case 355000:
            case 365000:
            case 395000:
            case 600000:
                istransactionStarting = true;
                break;
            case 400000:
            case 410000:
                istransactionStarting = masoudService.getReqObj().getMti() == Statics.FINANCIAL_TRANSACTION_INIT_MTI;
                break;
            default:
                istransactionStarting = false;
        }
        return istransactionStarting;
    }

    /**
     * Sends a SELECT_CONTENT analytics event with the function name as item and the application id
     * plus device details as content type; KarenApplication.mFirebaseAnalytics must already be
     * set.
     */
    public static void logEvent(String function) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,
                function);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                Statics.getApplicationId() + " " + Statics.getDeviceIdentity().getDeviceDetails());

        KarenApplication.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Replaces every ':' and '.' with '_', so "a.b:c" becomes "a_b_c".
     */
    public static String makeValidPath(String s) {
        String appIdFolder = s;
        appIdFolder = appIdFolder.replaceAll("\\:", "_").replaceAll("\\.", "_");
        return appIdFolder;
    }

    /**
     * null or empty input returns ""; otherwise every run of non-digits is removed, so "+98 (21)"
     * gives "9821".
     */
    public static String removeNonDigits(String input) {
        if (input == null || input.length() == 0) return "";

        return input.replaceAll("\\D+", "");
    }

    /**
     * Same mapping as changeFaNumToEnNum, driven by the two index-aligned digit arrays.
     */
    public static String replacePersianCharsWithLatinChars(String p) {
        String updatedText = p;
        for (int i = 0; i <= 9; i++) {
            updatedText = updatedText.replace(persianDigits[i], latinDigits[i]);
        }
        return updatedText;
    }

    /**
     * Reverses the bytes of the default-charset encoding, not the characters, so the result equals
     * the reversed text only when every character encodes to a single byte.
     */
    public static String reverseString(String password) {
        byte[] pass = password.getBytes();
        byte[] newt = new byte[pass.length];
        for (int i = 0; i < pass.length; i++) {
            newt[i] = pass[pass.length - 1 - i];
        }
        return new String(newt);
    }

    /**
     * Rotates ASCII letters by 13 within their case and leaves everything else as is; applying it
     * twice restores the input, and "Hello" becomes "Uryyb".
     */
    public static String rot13(String input) {
        String output = "";
        for (int i = 0; i < input.length(); i++) {
            int temp = input.charAt(i);
            temp = (temp >= 'a' && temp <= 'm' ? (char) (temp + 13) :
                    (temp >= 'A' && temp <= 'M') ? (char) (temp + 13) :
                            (temp >= 'n' && temp <= 'z') ? (char) (temp - 13) :
                                    (temp >= 'N' && temp <= 'Z') ? (char) (temp - 13) : temp);
            output += (char) temp;
        }
        return output;
    }

    /**
     * Scales so that the longer side becomes maxImageSize, keeping the aspect ratio: 2000x1000
     * with 500 gives ratio 0.25 and 500x250. An image smaller than the limit is enlarged.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    public static void setBannerHeight(View banner_view, int type, Context activityContext) {

        DisplayMetrics displayMetrics = activityContext.getResources().getDisplayMetrics();
        int display_width = displayMetrics.widthPixels;
        int display_height_percent = displayMetrics.heightPixels;

        // calculate 33% of current device height for banner height
        int desiredHeight = (33 * display_height_percent) / 100;

        // The LayoutParams class must match the banner's parent: type 1 means a CoordinatorLayout
        // parent, and any other value means a RelativeLayout.
        ViewGroup.LayoutParams layoutParams = (type == 1) ? new CoordinatorLayout.LayoutParams(display_width, desiredHeight) : new RelativeLayout.LayoutParams(display_width, desiredHeight);
        banner_view.setLayoutParams(layoutParams);
    }

    /**
     * Shows a solar-calendar date picker starting at today's solar date and returns the array at
     * once; entry 0 receives the Gregorian date and entry 1 the solar date as text.
     */
    public static String[] setDateToView(Fragment dateFragment) {

        SolarCalendar sc = new SolarCalendar();
        final String[] dates = new String[2];

        // The picker's month is zero-based, so today's month is passed minus one and the picked
        // month is increased by one before it goes into JalaliCalendar2.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((dpView, year, monthOfYear, dayOfMonth) -> {

            JalaliCalendar2 jc1 = new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth);
            GregorianCalendar gc1 = jc1.toGregorian();
            // Formatting with %02d and then parsing back to int removes the padding, so the
            // Gregorian date comes out as unpadded "yyyy/M/d".
            dates[0] = gc1.get(Calendar.YEAR) + "/" + Integer.parseInt(String.format("%02d", gc1.get(Calendar.MONTH) + 1)) + "/" + Integer.parseInt(String.format("%02d", gc1.get(Calendar.DAY_OF_MONTH)));
            dates[1] = jc1.toString();

        }, sc.year, sc.month - 1, sc.date);
        // The array is filled when the user picks a date.
        datePickerDialog.show(dateFragment.getActivity().getFragmentManager(), "date picker");

        return dates;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        // Makes the status bar transparent and sets the window background drawable;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the bar area so that drawable
        // shows through. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.cs_statusbar_bg);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    public static void shareText(Context currentContext, String subject, String _text, String shareText) {
        // share
        {
            // _text is only the chooser title, and shareText is the body that is shared.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            currentContext.startActivity(Intent.createChooser(shareIntent, _text));
        }
    }

    /**
     * Start the crop image activity with the given intent type.
     */
    public static void startCropImage(Activity activity, int intentCode){

        // The cropping library's builder is used only to collect the source and validated options;
        // the intent itself is built by hand so it can carry a custom action and the "intent_type"
        // extra.
        CropImage.ActivityBuilder activityBuilder = CropImage.activity(null);
        activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
        activityBuilder.setMultiTouchEnabled(true);
        // validate() checks the option values before they go into the intent.
        activityBuilder.getOptions().validate();

        Intent intent = new Intent();
        intent.setClass(activity, CropImageActivity.class);
        intent.setAction("action_manually");
        intent.putExtra("intent_type", intentCode);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, activityBuilder.getSource());
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS, activityBuilder.getOptions());

        // The result arrives under the library's CROP_IMAGE_ACTIVITY_REQUEST_CODE, whatever
        // intentCode was passed.
        activity.startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    /**
     * Hex of the UTF-8 bytes, read as a positive number and left-padded with zeros to at least 40
     * digits: "A" gives 38 zeros followed by "41".
     */
    private static String toHex(String arg) {
        return String.format("%040x", new BigInteger(1, arg.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Inflates zlib-compressed data carried in a String, using the platform default charset both
     * ways; on IOException it returns null.
     */
    public static String unzipString(String zipped) {
        String unzipped = null;
        try{
            byte[] data = zipped.getBytes();
            // The input bytes are copied into a buffer one byte longer, so the inflater reads an
            // extra zero byte after the data.
            byte[] data2 = new byte[data.length + 1];
            System.arraycopy(data, 0, data2, 0 , data.length);
            data2[data.length] = 0;
            ByteArrayInputStream bis = new ByteArrayInputStream(data2);
            InflaterInputStream iis = new InflaterInputStream(bis);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            int i;
            while((i = iis.read()) != -1) {
                baos.write(i);
            }
            baos.close();
            unzipped = baos.toString();
        } catch(IOException e){
            e.printStackTrace();
        }
        return unzipped;
    }

    /**
     * Guesses a MIME type from the file name's extension through the JDK's file-name map, and
     * returns null when the extension is unknown. Unlike the static helpers, this needs a Tools
     * instance.
     */
    public String getMimeType(String url) throws Exception {
        return URLConnection.getFileNameMap().getContentTypeFor(url);
    }

    /**
     * Always returns null, whatever the input.
     */
    public String getMimeType2(String url) throws Exception {

        return null;
    }

    public String getRealPathFromURI(Context context, Uri contentURI) {
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        // When the resolver returns no cursor, the URI's own path is used, which works for file
        // URIs.
        if (cursor == null) return contentURI.getPath();
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
            // column; the finally block still closes the cursor.
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

}
