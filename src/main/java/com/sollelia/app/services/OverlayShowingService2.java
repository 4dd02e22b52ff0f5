package com.sollelia.app.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.sollelia.app.R;

/**
 * The rectangular overlay button that OverlayButtonActivity and MainActivity switch on with
 * Statics' overlay_service2 flag. OverlayShowingService holds its touch and click handling
 * (a click opens PurchaseChargeActivity) but never puts a button on the screen: this adds it to
 * the window and takes it away again when the service stops.
 */
public class OverlayShowingService2 extends OverlayShowingService {

    private Button overlayButton;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        overlayButton = new Button(this);
        overlayButton.setText(R.string.overlay_button_charge);
        overlayButton.setOnTouchListener(this);
        overlayButton.setOnClickListener(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(overlayButton, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayButton != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayButton);
            overlayButton = null;
        }
    }
}
