/*
 * Shows the result of a transaction: optional ads text, merchant and amount details, a body
 * message and confirm and ignore buttons. The constructor stores every value, and onCreate binds
 * the views and then lets the type code decide which state label, extra button and confirm text
 * appear. Type 2 also starts a 20-second countdown in the ads text that calls the confirm listener
 * when it ends. Back press is ignored and outside taps do not close the dialog, so only the
 * buttons or the countdown end it.
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.app.R;

public class TransactionResultDialog extends Dialog {

	private String ads = "";
	private String body = "";
	private String merchantDetails = "";
	private String amountDetails = "";
	/**
	 * A null listener makes that button simply dismiss the dialog.
	 */
	private View.OnClickListener confirmOnClick = null;
	private View.OnClickListener ignoreClick = null;

	private View separator;
	private TextView tranStateTextView;
	private TextView amountDetailsTextView;
	private TextView bodyText;
	private TextView merchantNameTextView;
	private TextView adsText;
	private Button confirmButton;
	private Button ignoreButton;
	private Context context;
	private int type;
	private CountDownTimer countDownTimer;


	public TransactionResultDialog(Context context, String ads, String merchantDetails, String body, String amountDetails, View.OnClickListener confirmOnClick, int type, View.OnClickListener ignoreClick) {
		super(context);
		this.context = context;
		this.ads = ads;
		this.merchantDetails = merchantDetails;
		this.body = body;
		this.amountDetails = amountDetails;
		this.confirmOnClick = confirmOnClick;
		this.ignoreClick = ignoreClick;
		this.type = type;
	}

	@Override
	public void onBackPressed() {
		// disable exit on back press
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_tran_result);

		setCanceledOnTouchOutside(false);

		separator = findViewById(R.id.horizontal_separator);
		adsText = (TextView) findViewById(R.id.ads_txt);
		// Ads that are empty or only whitespace are hidden; type 2 later makes this view visible
		// again to show the countdown.
		if (ads.trim().length() > 0)
			adsText.setText(ads);
		else
			adsText.setVisibility(View.GONE);

		merchantNameTextView = (TextView) findViewById(R.id.merchant_details);
		merchantNameTextView.setText(merchantDetails);

		tranStateTextView = (TextView) findViewById(R.id.transaction_status);

		amountDetailsTextView = (TextView) findViewById(R.id.amount_details);
		amountDetailsTextView.setText(amountDetails);

		bodyText = (TextView) findViewById(R.id.body_txt);
		bodyText.setText(body);

		ignoreButton = (Button) findViewById(R.id.dialog_ignore_button);
		ignoreButton.setTextColor(Color.RED);
		// A caller's listener replaces the dismiss entirely, so it must close the dialog itself if
		// needed.
		ignoreButton.setOnClickListener(ignoreClick == null ? new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		} : ignoreClick);

		confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
		confirmButton.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
		confirmButton.setOnClickListener(confirmOnClick == null ? new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		} : confirmOnClick);


		// A type not listed here leaves the layout's default visibility for the state label,
		// ignore button and separator.
		switch (type) {
			case 1:
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);

				break;

			case 2:
				tranStateTextView.setVisibility(View.VISIBLE);
				tranStateTextView.setText(R.string.dialog_status_succeed);
				tranStateTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));

				confirmButton.setText(R.string.dialog_confirm_return_home_txt_fa);

				adsText.setVisibility(View.VISIBLE);

				// counts down 20 seconds, then acts as if confirm was pressed
				countDownTimer = new CountDownTimer(20000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Splits the time left into minutes and whole seconds with integer
						// division; 14500 ms gives 0 minutes and 14 seconds.
						long seconds = (millisUntilFinished % 60000) / 1000;
						long minutes = millisUntilFinished / 60000;

						// The "min" and "sec" tokens in the remained_time string are replaced with
						// the numbers, and this overwrites any ads text on every tick.
						adsText.setText(context.getString(R.string.remained_time).replace("min", minutes + "").replace("sec", seconds + ""));
					}

					@Override
					public void onFinish() {
						// Passes a null view, so the confirm listener must not depend on its
						// argument.
						confirmOnClick.onClick(null);
					}
				}.start();
				// Replaces the listener set above, so in type 2 confirm first cancels the timer
				// and then always calls the caller's listener. Without the cancel, onFinish would
				// call it a second time.
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						countDownTimer.cancel();
						confirmOnClick.onClick(view);
					}
				});
				break;

			case 3:
				tranStateTextView.setVisibility(View.VISIBLE);
				tranStateTextView.setText(R.string.dialog_status_failed);
				tranStateTextView.setTextColor(Color.RED);
				break;

			case 4:
				tranStateTextView.setVisibility(View.VISIBLE);
				tranStateTextView.setText(R.string.dialog_status_succeed);
				tranStateTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				break;

			case 5:
				tranStateTextView.setVisibility(View.VISIBLE);
				tranStateTextView.setText(R.string.dialog_status_failed);
				tranStateTextView.setTextColor(Color.RED);
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				break;

			// Types 1000 and 1001 match type 4 apart from the confirm button text.
			case 1000:
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);

				tranStateTextView.setVisibility(View.VISIBLE);
				tranStateTextView.setText(R.string.dialog_status_succeed);
				tranStateTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));

				confirmButton.setText(R.string.dial_pin_number_to_charge);

				break;

			case 1001:
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);

				tranStateTextView.setVisibility(View.VISIBLE);
				tranStateTextView.setText(R.string.dialog_status_succeed);
				tranStateTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));

				confirmButton.setText(R.string.store_pin_number);

				break;
		}
	}
}
