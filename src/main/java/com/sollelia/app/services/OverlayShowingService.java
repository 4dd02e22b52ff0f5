/*
 * Adds a zero-sized reference window in onCreate and removes it in onDestroy, and holds drag and
 * click handling for an overlay view. onTouch moves whichever window view it is attached to by the
 * finger's travel between move events, and it returns true on ACTION_UP after a drag so no click
 * follows. onClick shows a toast and opens the charge purchase screen.
 */
package com.sollelia.app.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollelia.app.activities.PurchaseChargeActivity;

public class OverlayShowingService extends Service implements View.OnTouchListener, View.OnClickListener
{

	private ImageView imageView;

	private WindowManager wm;

	private float offsetX;

	private float offsetY;

	private int originalXPos;

	private int originalYPos;

	private boolean moving;

	private View topLeftView;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onClick(View v)
	{
		Toast.makeText(this, "روی overlay کلیک شد.", Toast.LENGTH_SHORT).show();
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context rather
        // than from an activity.
        Intent intent	=	new Intent(getApplicationContext(), PurchaseChargeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    getBaseContext().startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			float touchRawX	=	event.getRawX();
			float touchRawY	=	event.getRawY();
			moving = false;
			int location[]	=	new int[2];
			v.getLocationOnScreen(location);
			originalXPos	=	location[0];
			originalYPos	=	location[1];
			// Window corner minus the raw touch point; adding a later raw point gives where the
			// corner should be.
			offsetX	=	originalXPos - touchRawX;
			offsetY	=	originalYPos - touchRawY;
		}
		else
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				int topLeftLocationOnScreen[]	=	new int[2];
				topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

				System.out.println("topLeftY=" + topLeftLocationOnScreen[1]);
				System.out.println("originalY=" + originalYPos);

				float touchRawX	=	event.getRawX();
				float touchRawY	=	event.getRawY();
				int x = (int) (offsetX + touchRawX);
				int y = (int) (offsetY + touchRawY);

				// Moves of less than one pixel are ignored until a drag has begun.
				if(Math.abs(x - originalXPos) < 1 && Math.abs(y - originalYPos) < 1 && !moving)
					return false;

				// The touched window moves by the distance the finger has gone since the last move;
				// originalXPos and originalYPos then follow the window.
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
				params.x += x - originalXPos;
				params.y += y - originalYPos;
				originalXPos = x;
				originalYPos = y;
				wm.updateViewLayout(v, params);

				moving = true;
			}
			else
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Consuming ACTION_UP after a drag keeps the view from treating the gesture as
					// a click.
					if(moving)
						return true;
				}
		return false;
	}

	@SuppressLint({"ClickableViewAccessibility", "ResourceType"})
	@Override
	public void onCreate()
	{
		super.onCreate();

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		imageView = new ImageView(this);
		imageView.setMaxHeight(50);
		imageView.setMaxWidth(50);

		// zero-sized reference view used to read an on-screen position
				topLeftView = new View(this);
				// Uses TYPE_SYSTEM_ALERT on every API level. CENTER gravity with x and y at zero
				// places the view at the middle of the screen, not at a corner.
				WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				topLeftParams.gravity = Gravity.CENTER;
				topLeftParams.x = 0;
				topLeftParams.y = 0;
				topLeftParams.width = 0;
				topLeftParams.height = 0;
				wm.addView(topLeftView, topLeftParams);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the reference view is removed, because it is the only view this service adds to the
		// window manager.
		wm.removeView(topLeftView);
	}

}
