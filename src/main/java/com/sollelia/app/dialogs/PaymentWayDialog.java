/*
 * Asks the user to choose between two options and reports the choice as a string through
 * DataCallback.onDataInserted, then closes. Which options appear is fixed by the constructor
 * flags. When type is 8, the same two rows are relabelled as an image source choice and report
 * "camera" or "gallery" instead of "wallet" or "mca".
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;

public class PaymentWayDialog extends Dialog {

	private DataCallback dataCallback;
	private boolean showWallet, showMca, showMPos;
	private int type;

	public PaymentWayDialog(@NonNull Context context, int type, boolean showWallet, boolean showMca, boolean showMPos, DataCallback dataCallback) {
		super(context);
		this.dataCallback = dataCallback;
		this.showWallet = showWallet;
		this.showMca = showMca;
		this.showMPos = showMPos;
		this.type = type;
	}

	/**
	 * Must run after setContentView in onCreate, because every view here is looked up from the
	 * inflated layout.
	 */
	private void init() {
		LinearLayout linearMca = findViewById(R.id.dialog_payway_liner_mcampg);
		LinearLayout linearWallet = findViewById(R.id.dialog_payway_liner_wallet);
		ImageView sourceImg = findViewById(R.id.payway_img1);
		ImageView destinationImg = findViewById(R.id.payway_img2);
		TextView titleOfPayMethod_textView = findViewById(R.id.payway_tv1);
		TextView titleOfUseMethod_textView = findViewById(R.id.payway_tv2);
		TextView bodyText = findViewById(R.id.body_txt);
		linearWallet.setOnClickListener(v -> {
			// The callback runs before dismiss, so the caller gets the choice while the dialog is
			// still showing.
			dataCallback.onDataInserted(type != 8 ? "wallet" : "camera");
			dismiss();
		});

		linearMca.setOnClickListener(v -> {
			dataCallback.onDataInserted(type != 8 ? "mca" : "gallery");
			dismiss();
		});

		// A hidden row cannot be tapped, so its string is never reported.
		linearMca.setVisibility(showMca ? View.VISIBLE : View.GONE);
		linearWallet.setVisibility(showWallet ? View.VISIBLE : View.GONE);

			// For type 8 only the labels, images and body text change; the visibility flags still
			// decide which rows show.
			if(type == 8){
				sourceImg.setVisibility(View.GONE);
				destinationImg.setVisibility(View.GONE);
				titleOfPayMethod_textView.setText("دوربین");
				titleOfUseMethod_textView.setText("گالری");
				titleOfPayMethod_textView.setGravity(Gravity.CENTER);
				titleOfUseMethod_textView.setGravity(Gravity.CENTER);
				bodyText.setText("روش انتخاب تصویر");
			}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_payment_way);

		// A tap outside closes the dialog without calling dataCallback, so the caller hears
		// nothing in that case.
		setCanceledOnTouchOutside(true);

		init();
	}
}
