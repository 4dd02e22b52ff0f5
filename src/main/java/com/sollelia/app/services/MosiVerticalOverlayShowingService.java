/*
 * Runs a floating, draggable button cluster as an overlay window. onCreate builds it only when the
 * Statics flag is on and overlay drawing is allowed, and runFloating inflates the layout, wires
 * listeners and adds two windows: the cluster and a zero-sized reference window. Tapping the main
 * button expands or collapses three action buttons and a close button, with showItemsFlag
 * recording the current state and a six-second countdown folding them back. Drags go through
 * onTouch, which turns raw screen coordinates into window offsets through the reference view and
 * saves the result in Statics for the next start. The close button stops the service and clears
 * the flag, and onDestroy removes both windows when they exist.
 */
package com.sollelia.app.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollelia.app.R;
import com.sollelia.app.activities.BillPaymentActivity;
import com.sollelia.app.activities.Purchase3GPackageInitiateActivity;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MosiVerticalOverlayShowingService extends Service implements View.OnTouchListener, View.OnClickListener
{

	/**
	 * True while the items are expanded. Every toggle path flips it together with showItems or
	 * hideItems, because those shift margins relative to their current value, and a mismatch would
	 * shift them twice.
	 */
	private boolean showItemsFlag = false;
	private boolean showCloseFab = false;
	/**
	 * Cleared 500 ms after showCloseItem runs.
	 */
	private boolean	longClick	  = false;
	private ImageView mainFab, fab1, fab2, fab3, fabClose;

	private WindowManager wm;

	private View overlayButtonsContainer;

	/**
	 * Container corner minus the raw touch point at ACTION_DOWN, so adding a later raw point gives
	 * the corner's new screen position. Example: corner at 900 and finger at 950 give -50; moving
	 * the finger to 700 puts the corner at 650.
	 */
	private float offsetX;

	private float offsetY;

	/**
	 * On-screen corner of the container at ACTION_DOWN, used to tell whether a move has shifted it
	 * by at least one pixel.
	 */
	private int originalXPos;

	private int originalYPos;

	/**
	 * Set once a gesture counts as a drag; ACTION_UP then consumes the event, so the drag does not
	 * also fire a click.
	 */
	private boolean moving;

	/**
	 * Its screen location is subtracted from screen coordinates to give the layout x and y that
	 * the window manager expects.
	 */
	private View topLeftView;

	/**
	 * Last raw touch point, set at ACTION_DOWN and overwritten by each delayed move update.
	 */
	float touchRawX;

	float touchRawY;

	/**
	 * Created by counterDownToHideItems inside runFloating; onClick starts and cancels it, so it
	 * must exist before the first tap.
	 */
	private CountDownTimer countDownTimerToHideItems;

	private AnnounceDialog closeDialog;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Started service only; binding returns no interface.
		return null;
	}

	@Override
	public void onClick(View v)
	{
		        // Expanding starts the six-second collapse timer. Collapsing by hand cancels it so
		        // it stops counting.
		        if(showItemsFlag){
			       hideItems();
			       showItemsFlag = false;
				   countDownTimerToHideItems.cancel();
		        }else{
			        showItems();
			        showItemsFlag = true;
					countDownTimerToHideItems.start();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Registered on the container, the main button and three action buttons, so a drag
		// starting on any of them moves the whole container. Positions are always read from the
		// container, not from the touched view.
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// Brightens the main button on touch only while the items are collapsed.
			if(!showItemsFlag)
			   mainFabHighAlphaAnimation();
			touchRawX = event.getRawX();
			touchRawY = event.getRawY();
			moving = false;
			int location[] = new int[2];
			overlayButtonsContainer.getLocationOnScreen(location);
			originalXPos = location[0];
			originalYPos = location[1];
			offsetX = originalXPos - touchRawX;
			offsetY = originalYPos - touchRawY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move schedules the update 50 ms later on a Handler of the current looper; the
			// runnable uses the coordinates copied from the event at the move.
			final float moveRawX = event.getRawX();
			final float moveRawY = event.getRawY();
			// A change of at least one whole pixel marks the gesture as a drag at once, before the
			// delayed update runs, so an ACTION_UP arriving within 50 ms still counts as a drag.
			if (Math.abs((int) (offsetX + moveRawX) - originalXPos) >= 1 || Math.abs((int) (offsetY + moveRawY) - originalYPos) >= 1)
				moving = true;
			new Handler().postDelayed(new Runnable(){
				  @Override
				  public void run()
				  {
		           int topLeftLocationOnScreen[] = new int[2];
		           topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

		           System.out.println("topLeftY=" + topLeftLocationOnScreen[1]);
		           System.out.println("originalY=" + originalYPos);

		           touchRawX = moveRawX;
		           touchRawY = moveRawY;
		           // Example: offsetX -50 with the finger at raw 700 gives x 650. With y 463 and
		           // the reference view at screen (0, 63), params becomes (650, 400).
		           int x = (int) (offsetX + touchRawX);
		           int y = (int) (offsetY + touchRawY);

			       // Skipped only while the finger is still under a pixel from the start and no
			       // earlier move has made this a drag.
			       if (Math.abs(x - originalXPos) < 1 && Math.abs(y - originalYPos) < 1 && !moving)
				      return;

			       WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayButtonsContainer.getLayoutParams();

			       int newX = x - topLeftLocationOnScreen[0];
			       int newY = y - topLeftLocationOnScreen[1];
			       params.x = newX;
			       params.y = newY;

			       // Saved so the next runFloating places the container here instead of at the
			       // default spot.
			       Statics.setFloatingButtonLocationX(params.x);
			       Statics.setFloatingButtonLocationY(params.y);

			       wm.updateViewLayout(overlayButtonsContainer, params);
			       moving = true;
			      }
			 },50);
			break;
		case MotionEvent.ACTION_UP:
			// Starts the fade that dims the button after three seconds, unless the items are open.
			if(!showItemsFlag)
			      mainFabLowAlphaAnimation();
			// Returning true consumes ACTION_UP, which keeps the touched view from firing its
			// click after a drag.
			if (moving)
				return true;
			break;
		}
		return false;
	}

	@SuppressLint({"ClickableViewAccessibility", "ResourceType"})
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Without the Statics flag, or without overlay permission from API 23, the service runs
		// with no views. onDestroy then skips removal because the container is null.
		if(Statics.getVerticalOverlayShowingService())
          if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))
	         runFloating();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Both windows are added together in runFloating, so a non-null container means
		// topLeftView was added as well.
		if(overlayButtonsContainer != null)
		{
			wm.removeView(overlayButtonsContainer);
			wm.removeView(topLeftView);
			overlayButtonsContainer = null;
			topLeftView = null;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void runFloating()
	{
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		overlayButtonsContainer = layoutInflater.inflate(R.layout.overlay_fab_layout, null);

		mainFab = overlayButtonsContainer.findViewById(R.id.main_fab);
		fab1    = overlayButtonsContainer.findViewById(R.id.fab_1);
		fab2    = overlayButtonsContainer.findViewById(R.id.fab_2);
		fab3    = overlayButtonsContainer.findViewById(R.id.fab_3);
		fabClose = overlayButtonsContainer.findViewById(R.id.fab_close);

		// Must come before any tap reaches onClick, which starts and cancels this timer.
		counterDownToHideItems();

		// Each action button collapses the open items first and then opens its screen. The timer
		// keeps running, but its onFinish sees the flag off and does nothing.
		fab1.setOnClickListener( v ->
			                   {
			                     if(showItemsFlag)
			                     {
			                        hideItems();
			                        showItemsFlag = false;
			                     }

			                     startActivity(PurchaseChargeActivity.getIntent(this));
			                   });

		fab2.setOnClickListener( v ->
		                   {
			                  if(showItemsFlag)
			                  {
				                 hideItems();
				                 showItemsFlag = false;
			                  }

			                  startActivity(Purchase3GPackageInitiateActivity.getIntent(this));
		                   });

		fab3.setOnClickListener( v ->
		                   {
			                  if(showItemsFlag)
			                  {
				                 hideItems();
				                 showItemsFlag = false;
			                  }

			                  startActivity(BillPaymentActivity.getIntent(this));
		                   });


		// Clearing the Statics flag makes later onCreate calls skip the overlay; the windows
		// themselves are removed in onDestroy.
		fabClose.setOnClickListener(new View.OnClickListener() {

			      @Override
			public void onClick(View v)
			{
				stopSelf();
				Statics.setVerticalOverlayShowingService(false);
			}

				});

		// Shrinks the main button to 85 percent at once and fades it to half opacity after a
		// delay, keeping both once finished.
		alphaScaleAnimation();

		overlayButtonsContainer.setOnTouchListener(this);
		mainFab.setOnTouchListener(this);
		fab1.setOnTouchListener(this);
		fab2.setOnTouchListener(this);
		fab3.setOnTouchListener(this);
		// The main button has both listeners. onTouch returns false except on ACTION_UP after a
		// drag, so plain taps still reach onClick.
		mainFab.setOnClickListener(this);

		WindowManager.LayoutParams params;

		// TYPE_APPLICATION_OVERLAY is the overlay type required from API 26, and earlier levels
		// use TYPE_SYSTEM_ALERT. FLAG_NOT_TOUCH_MODAL passes touches outside the window to what
		// lies beneath, and FLAG_NOT_FOCUSABLE keeps the overlay from taking key input.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		else
			params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		// With TOP and LEFT gravity, x and y are offsets from the top-left corner, the same frame
		// that onTouch writes into.
		params.gravity = Gravity.TOP | Gravity.LEFT;

		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

		int mScreenwidth = displayMetrics.widthPixels;
		int mScreenHeight =  displayMetrics.heightPixels;

		// A saved position of exactly (0, 0) is read as unsaved, so a container dragged to that
		// corner reopens at the default spot.
		if(Statics.getFloatingButtonLocationX()==0 && Statics.getFloatingButtonLocationY()==0)
		{
			// Default position: x is the full screen width and y is a third of the height; a 1080
			// by 1920 display gives (1080, 640).
			params.x = mScreenwidth;
			params.y = (mScreenHeight/3);
		}
		else
		{
			params.x = Statics.getFloatingButtonLocationX();
			params.y = Statics.getFloatingButtonLocationY();
		}
		wm.addView(overlayButtonsContainer, params);

		// this view is always at coordinates (0, 0)
		// it is used to compute the container's absolute position on the screen
		topLeftView = new View(this);
		WindowManager.LayoutParams topLeftParams;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			topLeftParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		else
			topLeftParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Zero width and height keep the reference window from covering anything.
		topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
		topLeftParams.x = 0;
		topLeftParams.y = 0;
		topLeftParams.width = 0;
		topLeftParams.height = 0;
		wm.addView(topLeftView, topLeftParams);
	}

	/**
	 * Pushes each button down by a multiple of its own height (1.45, 2.6, 3.75 and 4.9) to stack
	 * them below the main button. hideItems must subtract the same amounts. Example: a 60 px fab1
	 * gains 87 px of top margin.
	 */
	private void showItems()
	{
		Animation show_fab_1   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
		Animation show_fab_2   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
		Animation show_fab_3   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_show);
		Animation show_fab_close   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_close_show);
		Animation scale_show = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_main_show);

		mainFab.startAnimation(scale_show);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fab1.getLayoutParams();
		layoutParams.topMargin +=  (int) (fab1.getHeight()  * 1.45);
		fab1.setLayoutParams(layoutParams);
		fab1.setVisibility(View.VISIBLE);
		fab1.startAnimation(show_fab_1);
		fab1.setClickable(true);

		layoutParams = (FrameLayout.LayoutParams) fab2.getLayoutParams();
		layoutParams.topMargin += (int) (fab2.getHeight() * 2.6);
		fab2.setLayoutParams(layoutParams);
		fab2.startAnimation(show_fab_2);
		fab2.setVisibility(View.VISIBLE);
		fab2.setClickable(true);

		layoutParams = (FrameLayout.LayoutParams) fab3.getLayoutParams();
		layoutParams.topMargin += (int) (fab3.getHeight() * 3.75);
		fab3.setLayoutParams(layoutParams);
		fab3.startAnimation(show_fab_3);
		fab3.setVisibility(View.VISIBLE);
		fab3.setClickable(true);

		layoutParams = (FrameLayout.LayoutParams) fabClose.getLayoutParams();
		layoutParams.topMargin += (int) (fabClose.getHeight() * 4.9);
		fabClose.setLayoutParams(layoutParams);
		fabClose.startAnimation(show_fab_close);
		fabClose.setVisibility(View.VISIBLE);
		fabClose.setClickable(true);
	}

	/**
	 * Reverses showItems by subtracting the same height multiples and disabling clicks. Visibility
	 * stays VISIBLE here, unlike hideCloseItem, which sets GONE.
	 */
	private void hideItems()
	{
		Animation hide_fab_1   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
		Animation hide_fab_2   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);
		Animation hide_fab_3   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_hide);
		Animation hide_fab_close   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_close_hide);
		Animation scale_hide = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_main_hide);

		mainFab.startAnimation(scale_hide);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fab1.getLayoutParams();
		layoutParams.topMargin -=  (int) (fab1.getHeight()  * 1.45);
		fab1.setLayoutParams(layoutParams);
		fab1.startAnimation(hide_fab_1);
		fab1.setClickable(false);

		layoutParams = (FrameLayout.LayoutParams) fab2.getLayoutParams();
		layoutParams.topMargin -= (int) (fab2.getHeight() * 2.6);
		fab2.setLayoutParams(layoutParams);
		fab2.startAnimation(hide_fab_2);
		fab2.setClickable(false);

		layoutParams = (FrameLayout.LayoutParams) fab3.getLayoutParams();
		layoutParams.topMargin -= (int) (fab3.getHeight() * 3.75);
		fab3.setLayoutParams(layoutParams);
		fab3.startAnimation(hide_fab_3);
		fab3.setClickable(false);

		layoutParams = (FrameLayout.LayoutParams) fabClose.getLayoutParams();
		layoutParams.topMargin -= (int) (fabClose.getHeight() * 4.9);
		fabClose.setLayoutParams(layoutParams);
		fabClose.startAnimation(hide_fab_close);
		fabClose.setClickable(false);
	}

	/**
	 * Shows only the close button, 1.45 heights below its current margin, and clears longClick 500
	 * ms later; hideCloseItem subtracts the same amount.
	 */
	private void showCloseItem()
	{
		Animation show_fab_close   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_close_show);
		Animation scale_show = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_main_show);

		mainFab.startAnimation(scale_show);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabClose.getLayoutParams();
		layoutParams.topMargin += (int) (fabClose.getHeight() * 1.45);
		fabClose.setLayoutParams(layoutParams);
		fabClose.setVisibility(View.VISIBLE);
		fabClose.startAnimation(show_fab_close);
		fabClose.setClickable(true);

		new Handler().postDelayed(new Runnable(){

			@Override
			public void run()	{
				longClick	=	false;
			}
		}, 500);

	}

	private void hideCloseItem()
	{
		Animation hide_fab_close   = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_close_hide);
		Animation scale_hide = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_main_hide);

		mainFab.startAnimation(scale_hide);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabClose.getLayoutParams();
		layoutParams.topMargin -= (int) (fabClose.getHeight() * 1.45);
		fabClose.setLayoutParams(layoutParams);
		fabClose.startAnimation(hide_fab_close);
		fabClose.setVisibility(View.GONE);
		fabClose.setClickable(false);

	}

	/**
	 * setDuration on the set gives both parts 500 ms. The scale runs at once and the fade starts
	 * after 4000 ms, so the button ends at 85 percent size and half opacity about 4.5 s after the
	 * start.
	 */
	private void alphaScaleAnimation()
	{
		AnimationSet animSet      = new AnimationSet(true);
		Animation scaleDownAnim   = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleDownAnim.setFillAfter(true);
		AlphaAnimation alphaAnim  = new AlphaAnimation(1.0f, 0.5f);
		alphaAnim.setStartOffset(4000);
		alphaAnim.setFillAfter(true);
		animSet.setFillAfter(true);
		animSet.addAnimation(scaleDownAnim);
		animSet.addAnimation(alphaAnim);
		animSet.setDuration(500);

		mainFab.startAnimation(animSet);
	}

	/**
	 * Fades the main button to half opacity over 500 ms, starting three seconds later. Starting it
	 * replaces any animation already running on the button.
	 */
	private void mainFabLowAlphaAnimation()
	{
        AlphaAnimation alphaAnim  = new AlphaAnimation(1.0f, 0.5f);
        alphaAnim.setStartOffset(3000);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);

        mainFab.startAnimation(alphaAnim);
	}

	/**
	 * Restores full opacity from half over 500 ms, replacing any pending fade.
	 */
	private void mainFabHighAlphaAnimation()
	{
        AlphaAnimation alphaAnim  = new AlphaAnimation(0.5f, 1.0f);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);

        mainFab.startAnimation(alphaAnim);
	}

	private void counterDownToHideItems()
	{
		// Six seconds with one-second ticks that do nothing; when it finishes, it collapses the
		// items only if they are still open.
		countDownTimerToHideItems = new CountDownTimer(6000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (showItemsFlag) {
					hideItems();
					showItemsFlag = false;
				}
			}

		};
	}

	/**
	 * Looks up a running activity by reflection on the framework's ActivityThread. It reads the
	 * thread's activity map and returns the first record, in the map's iteration order, whose
	 * paused field is false. It returns null when the map is null or every record is paused, and
	 * each caught exception is only printed.
	 */
	public static Activity getActivity() {
		Class activityThreadClass = null;
		try {
			activityThreadClass = Class.forName("android.app.ActivityThread");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Object activityThread = null;
		try {
			Method getActivityThread = activityThreadClass.getMethod("currentActivityThread");
			activityThread = getActivityThread.invoke(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		Field activitiesField = null;
		try {
			activitiesField = activityThreadClass.getDeclaredField("mActivities");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		activitiesField.setAccessible(true);

		Map<Object, Object> activities = null;
		try {
			activities = (Map<Object, Object>) activitiesField.get(activityThread);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (activities == null)
			return null;

		for (Object activityRecord : activities.values()) {
			Class activityRecordClass = activityRecord.getClass();
			Field pausedField = null;
			try {
				pausedField = activityRecordClass.getDeclaredField("paused");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			pausedField.setAccessible(true);
			try {
				// A record that is not paused is taken as the foreground one, and its activity
				// field is returned.
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
