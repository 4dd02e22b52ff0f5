/*
 * Shows a spinner of charity organizations and an amount field, and prepares a donation from the
 * user's choice. The list is first filled from a raw string cached in Statics, then refreshed on
 * every resume by an inquiry service whose success callback re-parses it, rebuilds the spinner and
 * caches the new string. merchantsList and merchantsArray are kept in the same order, so one
 * spinner position indexes both; attempt, getMerchantCode and getServiceCode rely on that.
 * approveCharity sends an approve request and records its outcome in the transaction database.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.CharityMerchant;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.thirdparty.NumberTextWatcher;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CharityActivity extends CSActivity {


	private EditText charityAmountField;

	private TextView title_label, amountLabel;

	private SpinnerAdapter charityAdapter;

	private Spinner charitiesList;
	private Button nextStep;

	/**
	 * Starts empty and is filled only from a non-empty cached string or a successful inquiry;
	 * attempt checks its size before using the selection.
	 */
	private ArrayList<CharityMerchant> merchantsList = new ArrayList<>();

	private MasoudService charitiesInquiryService;

	/**
	 * Spinner labels: one name per merchant in merchantsList order, or a single placeholder
	 * message while no merchants are known.
	 */
	private ArrayList<String> merchantsArray = new ArrayList<>();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Statics.setRunningActivity(this);
		setContentView(R.layout.activity_charity);

		loadingProgressbar = findViewById(R.id.loading_progressbar);
		progressbarContainer = findViewById(R.id.loading_container);

		title_label = findViewById(R.id.insert_card_num_label);
		amountLabel = findViewById(R.id.charity_amount_label);


		charitiesList = findViewById(R.id.charity_spinner);
		// An empty cached string skips parsing, so the loading placeholder is shown until the
		// inquiry answers.
		String strCharityMerchants = Statics.getCharitiesRawString();
		if (strCharityMerchants.length() > 0)
			merchantsList = CharityMerchant.getCharityMerchants(strCharityMerchants);

		if (merchantsList.size() > 0) {
			for (int i = 0; i < merchantsList.size(); i++) {
				merchantsArray.add(merchantsList.get(i).getOrganizationName());
			}
		} else
			merchantsArray.add(getString(R.string.loading_charities_list));

		charityAdapter = new SpinnerAdapter(this, merchantsArray);
		charitiesList.setAdapter(charityAdapter);


		charityAmountField = findViewById(R.id.charity_amount_field);

		charityAmountField.addTextChangedListener(new NumberTextWatcher(charityAmountField));

		nextStep = findViewById(R.id.next_step_data_button);
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attempt();
			}
		});

	}


	@Override
	protected void attempt() {

		// An empty result or exactly "0" is rejected on the field itself before any merchant
		// check.
		String strCharityAmount = Tools.convertToNumber(charityAmountField.getText().toString());

		if (strCharityAmount.length() == 0 || strCharityAmount.equals("0")) {
			charityAmountField.setError(getString(R.string.empty_field_error_fa));
			charityAmountField.requestFocus();
			return;
		}

		// With no merchants the spinner holds only a placeholder, so its position cannot index
		// merchantsList; a dialog is shown instead.
		if (merchantsList.size() == 0) {
			Tools.displaySafeDialog(this, new AnnounceDialog(this, getString(R.string.error_charities_empty), null, 0, null));
		} else {
			Statics.setLastTransactionLabel(label);

			// The selected name is read from merchantsArray at the spinner position, followed on a
			// new line by "amount label : formatted amount unit".
			Statics.setLastTransactionDetails(merchantsArray.get(charitiesList.getSelectedItemPosition()) + "\n" + amountLabel.getText().toString() + " : " + Tools.formatPriceToFarsi(strCharityAmount) + " " + getString(R.string.amount_unit_irr_fa));
			Statics.setPaymentDetails(label + "\n" + merchantsArray.get(charitiesList.getSelectedItemPosition()));
			Statics.setAmountDetails(amountLabel.getText().toString() +
					" : " + Tools.formatPriceToFarsi(strCharityAmount) + " " + getString(R.string.amount_unit_irr_fa));

            		JSONObject jsonBody = new JSONObject();
            		try {
            			jsonBody.put("pay_data", "MALEKIAT");
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}


			// Shown on top of the form; CSActivity.onBackPressed hides it on the first back press
			// instead of leaving.
			progressbarContainer.bringToFront();
			progressbarContainer.invalidate();
			progressbarContainer.setVisibility(View.VISIBLE);

		}


	}

	@Override
	protected void fillHelp() {
	}

	@Override
	protected void onResume() {

		// A failure to start the inquiry is only printed, so the screen keeps whatever list it
		// already shows.
		try {
			initialAttempt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();

	}

	@SuppressLint("StaticFieldLeak")
	private void initialAttempt() throws Exception {
		// Each onResume builds and launches a new service with an empty JSON body, so returning to
		// the screen refreshes the list.
		charitiesInquiryService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 370000, new JSONObject(), new LaunchServiceTask() {
			@Override
			public void jobsWhenResultIsFailed(ResponseObject result) {
				// Codes below 1000 show the server's description and codes of 1000 and above go
				// through Tools.getErrorMessage, e.g. 999 shows the description and 1000 a local
				// message.
				Tools.displaySafeDialog(CharityActivity.this, new AnnounceDialog(CharityActivity.this, result.getRespCode() < 1000 ? result.getDescription() : Tools.getErrorMessage(CharityActivity.this, result.getRespCode()), null, 3, null));
			}

			@Override
			public void jobsWhenResultIsSuccessful(ResponseObject result) {
				try {
					// If reading "mrchnt_list" throws JSONException, it is printed and the
					// previous list and spinner stay.
					String strCharities = result.getExtraData().getString("mrchnt_list");
					merchantsList = CharityMerchant.getCharityMerchants(strCharities);

					// Cleared and refilled from the new merchantsList so both lists stay aligned
					// by position before the adapter is replaced.
					merchantsArray.clear();
					for (int i = 0; i < merchantsList.size(); i++) {
						merchantsArray.add(merchantsList.get(i).getOrganizationName());
					}

					charityAdapter = new SpinnerAdapter(CharityActivity.this, merchantsArray);
					charitiesList.setAdapter(charityAdapter);

					// Cached only after parsing, so the next onCreate can fill the spinner without
					// waiting.
					Statics.setCharitiesRawString(strCharities);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void jobsWhenResultReceived(ResponseObject result) {

			}

			@Override
			public void jobsWhenResultIsNull(String response) {

				if (progressbarContainer != null)
					progressbarContainer.setVisibility(View.GONE);

				// The failure placeholder replaces the loading one only when no merchants are
				// known; a cached list is kept.
				if (merchantsList.size() == 0) {
					merchantsArray.clear();
					merchantsArray.add(getString(R.string.loading_charities_failed));

					charityAdapter = new SpinnerAdapter(CharityActivity.this, merchantsArray);
					charitiesList.setAdapter(charityAdapter);
				}


			}
		});
		charitiesInquiryService.launch();
	}

	private void approveCharity(final String strAmnt, int merchantCode, int serviceCode, final String payMessage, final int payResponse, final String payTrace) {

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("mrchnt_id", merchantCode);
			jsonBody.put("serv_id", serviceCode);
			jsonBody.put("amnt", strAmnt);
			jsonBody.put("pay_resp", payResponse);
			jsonBody.put("pay_msg", payMessage);
			jsonBody.put("pay_trace", payTrace);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MasoudService masoudService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_APPROVE_MTI, 600000, jsonBody, new LaunchServiceTask() {

			// paymentDetails carries the trace text only when payResponse is below 200, e.g. 150
			// adds it and 200 leaves it empty; transactionDetails stays empty unless ref_no is
			// read.
			String transactionDetails = "",
					paymentDetails = payResponse < 200 ? "\n" + getString(R.string.payment_details_fa).replace("pay_trace", payTrace) : "";

			// A failed approval is stored with status 1, the reference number placed before the
			// payment details.
			@Override
			public void jobsWhenResultIsFailed(ResponseObject result) {

				try {
					transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", result.getExtraData().getString("ref_no"));

				} catch (JSONException e) {
					e.printStackTrace();
				}


				// Update TransAction DataBase Here as failed transaction
				DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(), 1, payMessage + transactionDetails + "\n" + paymentDetails);
			}

			// Stored with status 0 only when payResponse is 1; any other payment response gives
			// status 1, like a failed approval.
			@Override
			public void jobsWhenResultIsSuccessful(ResponseObject result) {


				try {
					transactionDetails = getString(R.string.transaction_details_fa).replace("transaction_number", result.getExtraData().getString("ref_no"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Update TransAction DataBase Here as Successful transaction
				DatabaseManager.dbh.updateLastTransaction(result.getTraceNo(), (payResponse == 1 ? 0 : 1), payMessage + paymentDetails + "\n" + transactionDetails);
			}

			@Override
			public void jobsWhenResultIsNull(String response) {

				if (progressbarContainer != null)
					progressbarContainer.setVisibility(View.GONE);

				// Update TransAction DataBase Here as failed transaction
				int tempTransactionStatus = Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500 ? 1 : 2;
				// A last connection status of 400 to 499 gives status 1 and anything else gives 2,
				// e.g. 404 gives 1 and 500 gives 2; the raw response text ends the stored message.
				DatabaseManager.dbh.updateLastTransaction(request.getTraceNo(), tempTransactionStatus, payMessage + paymentDetails + "\n" + response);
			}

			@Override
			public void jobsWhenResultReceived(ResponseObject result) {

				progressbarContainer.setVisibility(View.GONE);
			}
		});

		masoudService.launch();

	}

	private int getMerchantCode() {

		// Needs a non-empty list aligned with the spinner; a non-numeric code makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(merchantsList.get(charitiesList.getSelectedItemPosition()).getMerchantCode());
	}

	private int getServiceCode() {

		return Integer.parseInt(merchantsList.get(charitiesList.getSelectedItemPosition()).getServiceCode());
	}


}
