/*
 * Shows a splash screen and then sends the user on: after a fixed delay it picks the next screen
 * from activation state, mobile registration, stored password and user type. onCreate reads
 * notification extras from the launching intent. getIntentOperation turns a numeric title code
 * into a target screen, and a title/body pair is stored as an already-read message. While the
 * screen lives, a local broadcast receiver handles notifications that arrive later and opens the
 * mapped screen or a shop report. It is registered in onResume and removed in onDestroy. Message
 * and shop ids are passed to other screens through static fields on Statics.
 */
package com.sollelia.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sollelia.app.R;
import com.sollelia.app.activities.password.CurrentPasswordActivity;
import com.sollelia.app.data.NewMassageModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.push.GcmIntentService;
import com.sollelia.app.utilities.Tools;

import org.litepal.LitePal;

import timber.log.Timber;

public class SplashScreen extends AppCompatActivity{

	// Splash screen timer
	private int SPLASH_DISPLAY_TIME = 3000;
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private ImageView appLogo;
	private TextView appMoto;
	private Animation shimmer;//shine
	private AnnounceDialog googlePlayDialog;
	private View view;
	private Intent receivedIntent;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Last notification extras seen by the receiver; because they are fields they keep their
	 * values between broadcasts, so a broadcast that lacks an extra reuses the earlier value.
	 */
	private String title = "", body = "";
	private String msgid = "";
	private String shopid = "";
	private String SENDER_ID = "YOUR_FCM_SENDER_ID";

	/**
	 * Target built from launch extras in onCreate and opened by the delayed navigation in onResume
	 * when the user is activated, has no password and is not a normal user.
	 */
	private Intent shopReportIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splashscreen);
		view = findViewById(R.id.view);
		// On API 19 and above the layout may extend beyond the screen bounds and the navigation
		// bar is drawn translucent.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction() != null) {
					if (intent.getAction().equals("FCM_ACTION_NEW_NOTIFICATION")) {
						Timber.e("نوتیفیکیشن دریافت شد.");
						if(intent.hasExtra("body"))
							body = intent.getStringExtra("body");
						if(intent.hasExtra("title")) {
							title = intent.getStringExtra("title");
							// Operation codes other than 1 open their mapped screen at once; a
							// non-numeric title parses to 0 and also takes this branch, where
							// Integer.parseInt throws into the empty catch, so nothing opens.
							if (!TextUtils.isEmpty(title) && parseOperation(title) != 1){
								try {
									receivedIntent = getIntentOperation(Integer.parseInt(title), SplashScreen.this);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
									startActivity(receivedIntent);
								} catch (Exception e) { }
							}
						}
						// Code 1 marks a transaction message: the shop and message ids are kept on
						// Statics so the report screen can find them.
						if(!TextUtils.isEmpty(title) && parseOperation(title) == 1){
							if(intent.hasExtra("shopid"))
								shopid = intent.getStringExtra("shopid");
							if(intent.hasExtra("msgid")) {
								msgid = intent.getStringExtra("msgid");
								if (!TextUtils.isEmpty(msgid)) {
									Statics.msgids = msgid;
									Statics.shopids = shopid;
									// With a CSActivity on screen, receivedIntent is set and started only
									// when the dialog action fires; otherwise it is set at once.
									if (CSActivity.activity != null) {
										receivedIntent = null;
										Tools.displaySafeDialog(CSActivity.activity, new AnnounceDialog(CSActivity.activity,
												"یک پیام تراکنش دریافت شد. آیا مایل به مشاهده آن هستید؟",
												view -> {
													receivedIntent = ShopReportListActivity.getIntentFromNotify(
															SplashScreen.this, shopid, msgid);
													// The callback checks the user type again because it
													// runs later, when the dialog action fires.
													if (receivedIntent != null && Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
														receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
														startActivity(receivedIntent);
													}
												}, 1, null));
									} else {
										receivedIntent = ShopReportListActivity.getIntentFromNotify(SplashScreen.this, shopid, msgid);
									}
								}
							}
							if(receivedIntent != null)
								receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

							// For code 1, normal users never get the report opened from a
							// broadcast; they only see the toast below.
							if(Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
								if (receivedIntent != null) {
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
									try {
										startActivity(receivedIntent);
										Timber.e("startActivity receivedIntent 2");
									} catch (Exception e) {
										Intent intentMain = null;
										if(Statics.getUserType() == Statics.USER_TYPE_MERCHANT ||
												Statics.getUserType() == Statics.USER_TYPE_CASHIER) {
											intentMain = new Intent(SplashScreen.this, MainMenuActivity.class);
											startActivity(intentMain);
										}else if(Statics.getUserType() == Statics.USER_TYPE_NORMAL){
											intentMain = new Intent(SplashScreen.this, MainMenuActivity.class);
											startActivity(intentMain);
										}
										e.printStackTrace();
									}
								}
							}
						}
						// Shown for every broadcast with this action, whatever the title code.
						Toast.makeText(context, " \n" + body, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// Launched from a tapped notification: the extras carry the same title code and body as
		// the broadcast, plus an optional url.
		if(getIntent().getExtras() != null) {
			String body = getIntent().hasExtra("body") ? getIntent().getStringExtra("body") : "";
			String title = "";
			String t = "";
			String url = "";
			if(getIntent().hasExtra("title")) {
				t = getIntent().getStringExtra("title");
				try {
					shopReportIntent = getIntentOperation(Integer.parseInt(t), this);
					// The stored message title is the display text for the code, not the number
					// itself.
					title = Tools.getTitleOpration(Integer.parseInt(t));
				} catch (Exception e) { e.printStackTrace(); }
			}
			if(getIntent().hasExtra("url"))
				url = getIntent().getStringExtra("url");

			try {
				if (!TextUtils.isEmpty(t) && Integer.parseInt(t) == 1){
					String shopid = "";
					String msgid = "";
					if(getIntent().hasExtra("shopid")) shopid = getIntent().getStringExtra("shopid");
					if(getIntent().hasExtra("msgid"))  msgid = getIntent().getStringExtra("msgid");
					Statics.msgids = msgid;
					Statics.shopids = shopid;
					shopReportIntent = ShopReportListActivity.getIntentFromNotify(this, shopid, msgid);
					if(shopReportIntent != null) shopReportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
			} catch (Exception e) { Timber.e(e); }
			// Only a parsed title and a non-empty body are stored; if the title extra is missing
			// or not a number, title stays empty and nothing is saved.
			if(title.length() > 0 && body.length() > 0) {
				int countMsgId = LitePal.max(NewMassageModel.class, " id ", Integer.class);
				NewMassageModel msg = new NewMassageModel();
				msg.setBody(body);
				msg.setTitle(title);
				msg.setExpDate(Tools.getTodayDate());
				// The new message id is one above the current highest row id, e.g. a highest id of
				// 7 gives msgid 8.
				msg.setMsgid(countMsgId + 1);
				msg.setUrl(url);
				// Saved as already read, since the user opened the app from this notification.
				msg.setReaded(1);
				msg.setType(0);//comming from notify
				msg.save();
			}
		}

		appLogo = (ImageView) findViewById(R.id.btn_app_logo);
		appMoto = (TextView) findViewById(R.id.iv_app_moto);

		getFcmToken();
	}

	/**
	 * Fetches the instance token asynchronously; the listener only logs it, or logs a warning and
	 * stops when the task fails.
	 */
	private void getFcmToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(task -> {
					if (!task.isSuccessful()) {
						Log.w("TAG", "getInstanceId failed", task.getException());
						return;
					}

					// Get new Instance ID token
					String token = task.getResult().getToken();

					// Log
					Log.d("TAG", token);
				});
	}

	// Maps a numeric notification title to the activity it opens
	private static Intent getIntentOperation(int title, Context context){
		// Code 1 gives null for normal users, and any code outside 1 to 3 gives null; e.g. 3 gives
		// PurchaseChargeActivity and 4 gives null.
		Intent receivedIntent = null;
		switch (title){
			case 1:
				if(Statics.getUserType() != Statics.USER_TYPE_NORMAL)
					receivedIntent = new Intent(context, ShopReportListActivity.class);
				break;
			case 2:
				receivedIntent = new Intent(context, Purchase3GPackageInitiateActivity.class);
				break;
			case 3:
				receivedIntent = new Intent(context, PurchaseChargeActivity.class);
				break;
		}
		return receivedIntent;
	}

	// Numeric operation of a notification title, or 0 when it is not a number
	private static int parseOperation(String title) {
		// For example "1" gives 1, while "abc" or an empty string gives 0, which no case in
		// getIntentOperation handles.
		try {
			return Integer.parseInt(title);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Google Play Services method
	private boolean checkPlayServices() {

		return true;
	}

	@Override
	protected void onResume() {

		// Listens only for local broadcasts with this action, registered once however often the
		// screen resumes; it keeps listening behind other screens until onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("FCM_ACTION_NEW_NOTIFICATION"));

		if (checkPlayServices()) {
			String gcmRegId = Statics.getGcmRegisterId();
			Intent gcmIntent = new Intent(this, GcmIntentService.class);
			startService(gcmIntent);

			FirebaseInstanceId.getInstance().getToken();

			final Handler handler = new Handler();
			// Each resume posts its own navigation after SPLASH_DISPLAY_TIME milliseconds; the
			// choice reads Statics when it runs, not when onCreate ran.
			handler.postDelayed(() -> {
				try {
					Intent mainIntent = null;
					if (Statics.isAppActivated()) {
						// With no stored password, the pending report intent wins for non-normal
						// users; otherwise merchants, cashiers and normal users go to the main
						// menu in a fresh task.
						if(TextUtils.isEmpty(Statics.getPassword())){
							if(shopReportIntent != null && Statics.getUserType() != Statics.USER_TYPE_NORMAL) {
                                startActivity(shopReportIntent);
                            }else if(Statics.getUserType() == Statics.USER_TYPE_MERCHANT ||
									Statics.getUserType() == Statics.USER_TYPE_CASHIER){
								mainIntent = new Intent(SplashScreen.this, MainMenuActivity.class);
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
							}else if(Statics.getUserType() == Statics.USER_TYPE_NORMAL) {
								mainIntent = new Intent(SplashScreen.this, MainMenuActivity.class);
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
							}
						} else {
							// With a password set, the password screen opens first in its enter
							// mode.
							mainIntent = CurrentPasswordActivity.getIntent(SplashScreen.this,
									"enter");
							Log.e("onActivityStarted: ", "splash");
						}
					} else {
						// Not activated: a registered mobile number goes on to registration
						// carrying that number; otherwise phone activation starts.
						if (Statics.isMobileNumberRegistered()) {//isRegistered
							//  Go to Registration page for type certificate number
							mainIntent = new Intent(SplashScreen.this, RegistrationActivity.class);
							mainIntent.putExtra("phone", Statics.getMobileNumber());
						} else {
							//  Go to Phone Number Activation page
							mainIntent = new Intent(SplashScreen.this, ActivationActivity.class);
						}
					}

					startActivity(mainIntent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, SPLASH_DISPLAY_TIME);
		} else {
			Timber.i("No valid Google Play Services APK found.");
		}

		Animation backAnim = new AlphaAnimation(0f, 1.0f);
		Animation slideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		// The logo fade lasts as long as the navigation delay, so it ends as the next screen
		// opens.
		backAnim.setDuration(SPLASH_DISPLAY_TIME);
		appMoto.startAnimation(slideAnim);
		appLogo.startAnimation(backAnim);

		Tools.dexCRCChanged(this);
		Tools.androidManifestChanged(this);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onResume so the receiver stops listening when the
		// activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onDestroy();
	}

}
