/*
 * Support screen offering contact channels: website, phone, email, Telegram and a contact page,
 * each opened through an implicit intent from a click listener. onCreate registers the screen with
 * Statics, hides the inherited help icon and binds the base class's progress views. It then calls
 * initUI, which must run before the listeners are attached because it fills the view fields they
 * use. The fillHelp and attempt overrides from CSActivity are left empty.
 */
package com.sollelia.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.Statics;
import com.sollelia.app.widgets.ProgressbarContainer;

public class SupportActivity extends CSActivity {

    	private TextView websiteAddress;//website
    	private TextView telNumber;//phone
    	private ImageView emailButton;
    	private ImageView telegramButton;
    	private ImageView contactUsButton;
    	
        @Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Statics.setRunningActivity(this);
	        setContentView(R.layout.activity_support);
	        
	        // helpIcon comes from CSActivity and is hidden here, matching the empty fillHelp.
	        helpIcon.setVisibility(View.INVISIBLE);
	        
            loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
            progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
	        
	        initUI();
	      
	        websiteAddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_address)));
					startActivity(browserIntent);
				}
			});
	        
	        telNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dials whatever number the text view currently shows; ACTION_DIAL opens the
					// dialer without placing the call.
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber.getText()));
					startActivity(dialIntent);
				}
			});
	        
			emailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", getString(R.string.support_email), null));
					// The subject carries the device identifier so that feedback can be matched to
					// a device.
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from device " + KarenApplication.getDeviceIdentifier());
					emailIntent.putExtra(Intent.EXTRA_TEXT, "بازخورد شما ...");

					// Wrapped in try because a device may have no app that handles mailto, which
					// raises ActivityNotFoundException.
					try {
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(SupportActivity.this, "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
					}
				}
			});
			telegramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any failure to open the Telegram link is only printed, and the screen stays
					// as it is.
					try {
						Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
								getResources().getString(R.string.telegram_admin_address)));
						startActivity(telegramIntent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			contactUsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent contactusIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getString(R.string.contactus_address)));
					startActivity(contactusIntent);
				}
			});
	    }

		private void initUI() {
			emailButton = (ImageView) findViewById(R.id.iv_email_support);
			telegramButton = (ImageView) findViewById(R.id.iv_telegram_support);
			contactUsButton =  (ImageView) findViewById(R.id.iv_contactus_support);
			websiteAddress = (TextView) findViewById(R.id.website_address);
			telNumber = (TextView) findViewById(R.id.contact_number);
		}
		
		@Override
		protected void fillHelp() {

		}

		@Override
		protected void attempt() {
	        
		}

}
