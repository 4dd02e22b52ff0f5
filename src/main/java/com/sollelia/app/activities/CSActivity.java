package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;

/**
 * This class is the master class of all activities, all must extend this class.
 * It contains those methods common between all the activities and representing their shared functionality.
 */

public abstract class CSActivity extends AppCompatActivity {

	public ImageView backIcon, actionbarIcon;

	public Toolbar toolbar;

	@SuppressLint("StaticFieldLeak")
	public static Activity activity;

	protected ProgressbarContainer progressbarContainer;
	protected ProgressBar loadingProgressbar;
	protected TextView actionbarTitle;
	protected ImageView back, homeIcon, helpIcon;
	protected String label;
	protected View decor;
	protected ArrayList<HelpItem> helps;

	/**
	 * This method is for reducing some common actions in the activities that extends this class.
	 */
	protected abstract void attempt() throws Exception;

	/**
	 * On API 21 and above, makes the status bar transparent and sets shop_background as the window
	 * background so it shows behind the status bar. On older versions nothing changes.
	 */
	@TargetApi(21)
	public static void setStatusBarGradiant(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			Drawable background = activity.getResources().getDrawable(R.drawable.shop_background);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
	}

	/**
	 * This method contains the common Action bar functionality of the app.
	 *
	 */
	public void ToolbarMenu() {
		toolbar = findViewById(R.id.toolbar);
		backIcon = toolbar.findViewById(R.id.back_icon);
		actionbarIcon = toolbar.findViewById(R.id.actionbar_icon);

		actionbarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnHome();
			}
		});

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Tools.hideSoftKeyboard(CSActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {

		// While the loading overlay is showing, Back only hides the overlay and the activity stays
		// open. A second Back press closes it.
		if (progressbarContainer != null && progressbarContainer.getVisibility() == View.VISIBLE) {
			progressbarContainer.setVisibility(View.GONE);
			return;
		}
		finish();
		// The transition override takes effect only when called right after finish(), so it must
		// stay directly after it.
		setupWindowAnimations();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before any content is set, so subclasses call setContentView
		// only after super.onCreate.
		getWindow().
				requestFeature
						(Window.FEATURE_ACTION_BAR);

		// The language is applied before subclasses inflate their layouts, and again in onResume
		// so a change made elsewhere is picked up.
		KarenApplication.checkLanguage(this);
		setStatusBarGradiant(this);
		// Inflating the action bar layout without attaching it; subclasses hide or set its parts
		View actionBarView = getLayoutInflater().inflate(R.layout.csactivity_actionbar, null);
		back = actionBarView.findViewById(R.id.back_icon);
		actionbarTitle = actionBarView.findViewById(R.id.actionbar_title);
		helpIcon = actionBarView.findViewById(R.id.help_icon);
	}

	@Override
	protected void onPause() {
		// Cleared here and set again in onResume, so the flag follows the latest lifecycle call of
		// whichever activity ran it.
		Statics.setForeground(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy:2 ", "dfg");
	}


	@Override
	protected void onResume() {
		KarenApplication.checkLanguage(this);
		Statics.setForeground(true);
		super.onResume();
	}

	/**
	 * This method returns back to main menu of the application.
	 */
	protected void returnHome() {
		Intent main = new Intent(this, MainMenuActivity.class);
		finish();
		// CLEAR_TOP removes every activity above an existing MainMenuActivity in the task instead
		// of stacking a new one on top.
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(main);
		setupWindowAnimations();
	}

	public void setupWindowAnimations() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * This method is used for filling up the help ArrayList of the activities all at once.
	 * This method is abstract and each class extending this class should implement this very method itself and fill the values the way it wants.
	 */
	protected abstract void fillHelp();


}
