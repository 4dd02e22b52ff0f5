/*
 * Robolectric tests that drive the app's start-up and passcode screens as a user would, against a
 * BackEndServer that is started before each test and stopped after it. Each test sets up state
 * through Statics or the server's account, opens an activity and follows the chain of intents it
 * starts. It reads that chain from the shadow's started-activity queue, which loses each entry as
 * it is read. The helpers at the end act for the user and the system: splashTarget moves the main
 * looper's clock on until the splash starts a screen, nextScreen skips intents that name no
 * component, type sets field text directly, and keys clicks the on-screen number pad one label at
 * a time, idling the looper after each press.
 */
package com.sollelia.app.account;

import static com.sollelia.app.AppTestSupport.PHONE;
import static com.sollelia.app.AppTestSupport.account;
import static com.sollelia.app.AppTestSupport.await;
import static com.sollelia.app.AppTestSupport.open;
import static com.sollelia.app.AppTestSupport.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.activities.ActivationActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.activities.Purchase3GPackageInitiateActivity;
import com.sollelia.app.activities.RegistrationActivity;
import com.sollelia.app.activities.SettingsActivity;
import com.sollelia.app.activities.SplashScreen;
import com.sollelia.app.activities.password.CurrentPasswordActivity;
import com.sollelia.app.activities.password.DefinePasscodeActivity;
import com.sollelia.app.activities.password.EnterPasscodeActivity;
import com.sollelia.app.activities.password.RepeatPasswordActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.utilities.Tools;
import com.sollelia.server.BackEndServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The start: splash routing, phone activation and registration, and the passcode. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPasscodeTest {

    /**
     * Replaced for every test, so activation codes, app ids and stored numbers never carry over
     * between tests; account(server) reads them back.
     */
    BackEndServer server;

    /**
     * Runs before each test so every test talks to a server with fresh account state.
     */
    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    /**
     * Paired with startServer so each test's server is shut down even when the test fails.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void newInstallGoesToActivationAndARegisteredNumberToRegistration() throws Exception {
        // With no mobile number stored yet, the splash routes a first start to activation.
        assertEquals(ActivationActivity.class.getName(), splashTarget().getComponent().getClassName());

        // Storing a number alone is enough to send the start to registration, and the number
        // travels on in the "phone" extra.
        Statics.setMobileNumber(PHONE);
        Intent next = splashTarget();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phone"));
    }

    @Test
    public void activationThenRegistrationActivatesTheAppAndTheNextStartOpensTheMainMenu() throws Exception {
        // Follows the whole first-run path: the number goes to the server, the SMS code comes
        // back, the app is activated, and from then on a start skips both screens.
        Activity activation = open(splashTarget());
        type(activation, R.id.mobile_num_field, PHONE);
        activation.findViewById(R.id.next_page).performClick();
        // The lookup itself is handed to await rather than its result, so the screen's reply has
        // time to arrive before the next intent is read.
        Intent toRegistration = await(() -> nextScreen(activation));
        assertEquals(RegistrationActivity.class.getName(), toRegistration.getComponent().getClassName());
        assertEquals(PHONE, toRegistration.getStringExtra("phone"));
        // The number counts as registered as soon as the activation step succeeds, before any code
        // has been entered.
        assertTrue(Statics.isMobileNumberRegistered());

        Activity registration = open(toRegistration);
        // The code the server sent by SMS, read as the phone would.
        type(registration, R.id.mobile_num_field, account(server).activationCode);
        registration.findViewById(R.id.next_page).performClick();
        Intent toMenu = await(() -> nextScreen(registration));
        assertEquals(MainMenuActivity.class.getName(), toMenu.getComponent().getClassName());
        assertTrue(Statics.isAppActivated());
        // The application id stored on the device must be the one the server issued to this
        // account.
        assertEquals(account(server).appId, Statics.getApplicationId());

        // A fresh splash after activation goes straight to the main menu, so no activation state
        // was left half set.
        assertEquals(MainMenuActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    @Test
    public void aShopOwnersStartOpensTheMainMenuOnce() throws Exception {
        registered();
        // The user type the start-info reply sets for a shop owner.
        Statics.setUserType(3);
        // The splash is opened directly here instead of through splashTarget, because splashTarget
        // stops after the first started screen and could not show that a second one is missing.
        Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // Five seconds covers the same wait that splashTarget polls for.
        idleFor(5);

        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after the menu is read, so the splash started exactly one screen and
        // not a second menu.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aShortNumberGetsItsErrorAndNothingIsSent() throws Exception {
        Activity activation = open(new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class));
        // Seven digits, short enough for the field to be given the short-field error.
        type(activation, R.id.mobile_num_field, "0912123");
        activation.findViewById(R.id.next_page).performClick();
        idle();

        TextView field = activation.findViewById(R.id.mobile_num_field);
        assertEquals(activation.getString(R.string.short_field_error_fa), String.valueOf(field.getError()));
        // The account's number stays empty, which shows that the refused number never reached the
        // server.
        assertEquals("", account(server).mobileNumber);
    }

    @Test
    public void aWrongActivationCodeIsRefused() throws Exception {
        Activity activation = open(new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class));
        type(activation, R.id.mobile_num_field, PHONE);
        activation.findViewById(R.id.next_page).performClick();
        Activity registration = open(await(() -> nextScreen(activation)));
        // The wrong code is chosen to differ from the issued one: if the server happened to issue
        // "11111", "22222" is typed instead.
        String wrong = account(server).activationCode.equals("11111") ? "22222" : "11111";
        type(registration, R.id.mobile_num_field, wrong);
        registration.findViewById(R.id.next_page).performClick();

        // The refusal comes as a dialog, so the test waits for the latest dialog to appear instead
        // of for a started screen.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertEquals("کد فعالسازی اشتباه است", ((TextView) dialog.findViewById(R.id.body_txt)).getText().toString());
        assertFalse(Statics.isAppActivated());
        // Nothing is started after the refusal, so the user stays on registration.
        assertNull(nextScreen(registration));
    }

    @Test
    public void aNotificationLaunchSavesItsMessageAndOpensItsScreenForAMerchant() throws Exception {
        registered();
        Statics.setUserType(Statics.USER_TYPE_NORMAL);
        // A launch with notification extras behaves differently by user type: with the normal
        // type, title "2" only opens the main menu.
        Intent toMenu = splashTarget(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("title", "2").putExtra("body", "بسته‌های تازه"));
        assertEquals(MainMenuActivity.class.getName(), toMenu.getComponent().getClassName());

        // The user type the start-info reply sets for a shop owner.
        Statics.setUserType(3);
        // With user type 3, the same title "2" opens the package purchase screen directly.
        Intent toPackages = splashTarget(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("title", "2").putExtra("body", "بسته‌های تازه"));
        assertEquals(Purchase3GPackageInitiateActivity.class.getName(), toPackages.getComponent().getClassName());

        // Title "1" opens the shop report list; the shopid extra is passed on to it, and msgid is
        // kept in Statics.msgids.
        Intent toReports = splashTarget(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("title", "1").putExtra("body", "فروش تازه").putExtra("shopid", "77").putExtra("msgid", "501"));
        assertEquals(ShopReportListActivity.class.getName(), toReports.getComponent().getClassName());
        assertEquals("77", toReports.getStringExtra("shopid"));
        assertEquals("501", Statics.msgids);

        // Each of the three launches saved its message, including the one shown to the normal
        // user, so three rows exist; the third, from the title "1" launch, has its title from
        // Tools.getTitleOpration(1) and its body.
        List<NewMassageModel> saved = LitePal.findAll(NewMassageModel.class);
        assertEquals(3, saved.size());
        assertEquals(Tools.getTitleOpration(1), saved.get(2).getTitle());
        assertEquals("فروش تازه", saved.get(2).getBody());
    }

    @Test
    public void passcodeIsChangedAndDeletedAfterTheCurrentOneIsGiven() throws Exception {
        registered();
        // Stored as plain digits, while the keypad types Persian digits; the later assertion of
        // "9753" shows that the stored form uses Latin digits.
        Statics.setPassword("2468");
        Activity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        AppTestSupport.tap(settings.findViewById(R.id.rlt_change_pincode));
        Activity current = open(shadowOf(settings).getNextStartedActivity());
        // Giving the current passcode first is what lets the flow move on to defining a new one.
        keys(current, "۲۴۶۸");
        Intent toDefine = await(() -> nextScreen(current));
        assertEquals(DefinePasscodeActivity.class.getName(), toDefine.getComponent().getClassName());
        Activity define = open(toDefine);
        keys(define, "۹۷۵۳");
        // The repeat screen is reached through the define screen's next start, and the new code is
        // saved only after the second entry matches.
        Activity repeat = open(await(() -> nextScreen(define)));
        keys(repeat, "۹۷۵۳");
        assertEquals("9753", Statics.getPassword());

        // Once a passcode exists, this row opens the current-passcode screen with from "delete",
        // unlike the fresh install in definedPasscodeIsAskedAtTheNextStart, where the same row
        // opens the define screen.
        AppTestSupport.tap(settings.findViewById(R.id.rlt_pincode));
        Intent toDelete = AppTestSupport.waitForStarted(settings, CurrentPasswordActivity.class.getName());
        assertEquals("delete", toDelete.getStringExtra("from"));
        Activity delete = open(toDelete);
        keys(delete, "۹۷۵۳");
        // A correct entry in delete mode clears the stored passcode to an empty string and
        // finishes with RESULT_OK, with no new screen started.
        assertTrue(delete.isFinishing());
        assertEquals("", Statics.getPassword());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }

    @Test
    public void passcodeIsResetWithTheOldOneTypedAndAWrongOldOneIsRefused() throws Exception {
        registered();
        Activity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        AppTestSupport.tap(settings.findViewById(R.id.rlt_pincode));
        // With no passcode stored, the row opens the define screen, and the define and repeat
        // entries below set "2468" before the reset screen is used.
        Activity define = open(shadowOf(settings).getNextStartedActivity());
        keys(define, "۲۴۶۸");
        keys(open(await(() -> shadowOf(define).getNextStartedActivity())), "۲۴۶۸");
        settings.findViewById(R.id.act_mangae_datatype_btn_reset_pass).performClick();
        Activity reset = open(shadowOf(settings).getNextStartedActivity());

        // A wrong old code is refused with the invalid-field error, and the stored passcode stays
        // as it was.
        type(reset, R.id.et_old_passcode, "1111");
        type(reset, R.id.et_passcode_new, "8642");
        type(reset, R.id.et_passcode_new_repeat, "8642");
        reset.findViewById(R.id.btn_save).performClick();
        assertEquals(reset.getString(R.string.invalid_field_error_fa), String.valueOf(((TextView) reset.findViewById(R.id.et_old_passcode)).getError()));
        assertEquals("2468", Statics.getPassword());

        // Three digits, which the keypad can never type, are refused.
        type(reset, R.id.et_old_passcode, "2468");
        type(reset, R.id.et_passcode_new, "864");
        type(reset, R.id.et_passcode_new_repeat, "864");
        reset.findViewById(R.id.btn_save).performClick();
        assertEquals(reset.getString(R.string.short_field_error_fa), String.valueOf(((TextView) reset.findViewById(R.id.et_passcode_new)).getError()));
        assertEquals("2468", Statics.getPassword());

        // The old field still holds "2468" from the previous attempt, so only the new fields are
        // typed again.
        type(reset, R.id.et_passcode_new, "8642");
        type(reset, R.id.et_passcode_new_repeat, "8642");
        reset.findViewById(R.id.btn_save).performClick();
        // A successful reset returns to settings, and the passcode screen in "enter" mode then
        // accepts the new code and opens the main menu.
        assertEquals(SettingsActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        Activity enter = open(CurrentPasswordActivity.getIntent(RuntimeEnvironment.getApplication(), "enter"));
        keys(enter, "۸۶۴۲");
        assertEquals(MainMenuActivity.class.getName(), await(() -> shadowOf(enter).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void definedPasscodeIsAskedAtTheNextStart() throws Exception {
        registered();
        Activity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        AppTestSupport.tap(settings.findViewById(R.id.rlt_pincode));
        Intent toDefine = shadowOf(settings).getNextStartedActivity();
        assertEquals(DefinePasscodeActivity.class.getName(), toDefine.getComponent().getClassName());

        Activity define = open(toDefine);
        keys(define, "۱۳۵۷");
        Intent toRepeat = await(() -> shadowOf(define).getNextStartedActivity());
        assertEquals(RepeatPasswordActivity.class.getName(), toRepeat.getComponent().getClassName());

        Activity repeat = open(toRepeat);
        keys(repeat, "۱۳۵۷");
        // Two seconds of looper time let the repeat screen's delayed work finish before the saved
        // passcode and the return to settings are checked.
        idleFor(2);
        assertEquals("1357", Statics.getPassword());
        assertEquals(SettingsActivity.class.getName(), shadowOf(repeat).getNextStartedActivity().getComponent().getClassName());

        // With a passcode defined, the next start goes to the passcode screen in "enter" mode
        // instead of the main menu.
        Intent toPasscode = splashTarget();
        assertEquals(CurrentPasswordActivity.class.getName(), toPasscode.getComponent().getClassName());
        assertEquals("enter", toPasscode.getStringExtra("from"));
        Activity enter = open(toPasscode);
        keys(enter, "۱۳۵۷");
        Intent toMenu = await(() -> shadowOf(enter).getNextStartedActivity());
        assertEquals(MainMenuActivity.class.getName(), toMenu.getComponent().getClassName());
    }

    @Test
    public void aFifthKeyOnTheNewPasscodeScreenIsNotTaken() throws Exception {
        registered();
        Activity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        AppTestSupport.tap(settings.findViewById(R.id.rlt_pincode));
        Activity define = open(shadowOf(settings).getNextStartedActivity());
        // Five keys are pressed, but the define screen hands on only the first four in the
        // "password" extra.
        keys(define, "۱۳۵۷۹");
        Intent toRepeat = await(() -> shadowOf(define).getNextStartedActivity());
        // The real sleep and the idle give any late start caused by the fifth key a chance to
        // appear before the queue is checked for being empty.
        Thread.sleep(500);
        idle();
        assertEquals("1357", toRepeat.getStringExtra("password"));
        assertNull(shadowOf(define).getNextStartedActivity());
    }

    @Test
    public void afterThreeWrongPasscodesTheNextEntryWaitsAMinute() throws Exception {
        registered();
        Statics.setPassword("2468");
        Activity enter = open(CurrentPasswordActivity.getIntent(RuntimeEnvironment.getApplication(), "enter"));
        // Each of three wrong entries shows the wrong-passcode label, and the fourth entry, though
        // correct, is held back.
        for (int i = 0; i < 3; i++) {
            keys(enter, "۱۱۱۱");
            assertEquals("رمز عبور اشتباه است.", ((TextView) enter.findViewById(R.id.tv_top_label)).getText().toString());
        }
        keys(enter, "۲۴۶۸");
        idle();
        assertNull(shadowOf(enter).getNextStartedActivity());
        // During the wait a countdown is shown and a dialog is raised instead of a screen being
        // started.
        assertTrue(enter.findViewById(R.id.tv_timer).isShown());
        assertNotNull(ShadowDialog.getLatestDialog());

        // Moving the clock on by 61 seconds passes the one-minute wait; the countdown then hides
        // and the right code opens the main menu.
        idleFor(61);
        assertFalse(enter.findViewById(R.id.tv_timer).isShown());
        keys(enter, "۲۴۶۸");
        Intent toMenu = await(() -> shadowOf(enter).getNextStartedActivity());
        assertEquals(MainMenuActivity.class.getName(), toMenu.getComponent().getClassName());
    }

    @Test
    public void theWrongPasscodeTimeKeptInStaticsRefusesEvenTheRightOneInANewScreen() throws Exception {
        registered();
        // Stored as Tools.getPinBlock of the code and phone, the form EnterPasscodeActivity
        // compares against.
        Statics.setPassword(Tools.getPinBlock("2468", PHONE));
        Activity enter = open(EnterPasscodeActivity.getIntent(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 5; i++) {
            // Each round presses the non-digit key first and then four wrong digits, so every
            // attempt starts from an empty field.
            keys(enter, "پاک۱۱۱۱");
        }
        assertEquals("رمز عبور اشتباه است.", String.valueOf(((TextView) enter.findViewById(R.id.passcode_field)).getError()));
        // The time of the last wrong entry is kept in Statics, and it lies less than 60000 ms in
        // the past.
        assertTrue(Statics.getTimeDifferenceWithLastWrongPasswordTime(new java.util.Date()) < 60000L);

        // A new screen instance reads the same Statics time, so even the right code is refused
        // with a dialog and the screen does not finish.
        Activity again = open(EnterPasscodeActivity.getIntent(RuntimeEnvironment.getApplication()));
        keys(again, "۲۴۶۸");
        assertFalse(again.isFinishing());
        assertEquals("در حال حاضر شما مجاز به ورود به نرم افزار نیستید.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.body_txt)).getText().toString());
    }

    @Test
    public void fingerprintLoginReportsNoHardware() throws Exception {
        registered();
        Statics.setPassword("2468");
        // Fingerprint login is switched on, but the test device has no fingerprint hardware, so
        // the row stays hidden and a toast explains why.
        Statics.activateFingerPrintAuthentication(true);
        Activity enter = open(CurrentPasswordActivity.getIntent(RuntimeEnvironment.getApplication(), "enter"));

        assertFalse(enter.findViewById(R.id.rlt_finger_print).isShown());
        assertEquals("اثرانگشت در دستگاه شما پشتیبانی نمیشود.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // ---- the way a user and the system drive the screens ----

    /** Starts the launcher activity, lets its timer pass and returns the screen it starts. */
    static Intent splashTarget() throws Exception {
        return splashTarget(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    /**
     * Polls one second at a time for at most five seconds and stops at the first started screen; a
     * splash that starts its target after 3 s is found on the third pass, and one that starts
     * nothing fails the assertion.
     */
    static Intent splashTarget(Intent launch) throws Exception {
        Activity splash = open(launch);
        Intent next = null;
        for (int second = 0; second < 5 && next == null; second++) {
            idleFor(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** The next screen the activity started, past the system's permission request. */
    static Intent nextScreen(Activity activity) {
        // Skips started intents that name no component, such as a permission request, and stops at
        // the first one that names a component or when the queue is empty.
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    /**
     * Sets the text directly, with no key events, which is enough for screens that read the field
     * when a button is clicked.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Presses the keys of the screen's number pad with these labels. */
    static void keys(Activity activity, String labels) {
        // The lookbehind and lookahead split before and after every Persian digit, so each digit
        // becomes its own label while a run of other letters, as in the lockout test, stays one
        // key; for example, four digits give four presses.
        for (String label : labels.split("(?<=[۰-۹])|(?=[۰-۹])")) {
            findButton((ViewGroup) activity.findViewById(R.id.sale_keyboard), label).performClick();
            // Idling after every press lets each key's posted work run before the next key is
            // pressed, as it would between real taps.
            idle();
        }
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the label;
     * when none matches it returns null, and the click in keys then throws.
     */
    private static Button findButton(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        // Runs the main-looper tasks that are already due without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Moves the looper's clock on, so delayed posts such as the splash timer and the lockout
        // countdown fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }}
