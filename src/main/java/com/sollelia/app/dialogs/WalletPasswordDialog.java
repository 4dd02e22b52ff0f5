/*
 * Asks for a 4-digit wallet password and reports the outcome as a single string through
 * DataCallback.onDataInserted: "cncl" for cancel, "del" for delete, or the entered password on
 * confirm. Type 0 is the register form, with a repeat field and a delete button that appears only
 * when Statics.getPassword() is non-empty. Type 1 is the entry form, with only the password field.
 * Back press is ignored, so the buttons are the only way out.
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.Statics;
import com.sollelia.app.widgets.KarenTextView;
import com.sollelia.app.widgets.MasoudEditText;

public class WalletPasswordDialog extends Dialog {

	private Context context;
	private DataCallback callback;
	/**
	 * Selects the form: 0 registers, 1 enters, and any other value keeps the layout defaults; the
	 * confirm checks for the repeat field apply only to 0.
	 */
	private int type;

	private MasoudEditText etPass;
	private MasoudEditText etRepeatPass;
	private KarenTextView bodyText;
	private Button deleteButton;
	private Button confirmButton;
	private Button cancelButton;
	private LinearLayout linerRePassword;

	public WalletPasswordDialog(Context context, DataCallback callback, int type) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_wallet_password);

		etPass = (MasoudEditText) findViewById(R.id.dlg_inputdata_et_password);
		etRepeatPass = (MasoudEditText) findViewById(R.id.act_inputdata_et_repassword);

		bodyText = (KarenTextView)findViewById(R.id.body_txt);

		deleteButton = (Button) findViewById(R.id.dialog_delete_button);
		confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
		cancelButton = (Button) findViewById(R.id.dialog_cancel_button);
		linerRePassword = (LinearLayout)findViewById(R.id.act_inputdata_id_repass_container);

		cancelButton.setOnClickListener(view -> {
			// Each button reports its result before dismiss, so the caller sees it while the
			// dialog is still open.
			callback.onDataInserted("cncl");
			dismiss();
		});

		deleteButton.setOnClickListener(view -> {
			callback.onDataInserted("del");
			dismiss();
		});

		// Checks run in order and stop at the first failure: empty, then not four digits, then
		// for type 0 an empty repeat, then a mismatch. The password is the one stored value that the
		// passcode keypad also reads, so it takes the keypad's form; being digits, it can never equal
		// "cncl" or "del".
		confirmButton.setOnClickListener(view -> {
			if (etPass.getText().toString().equals(""))
				etPass.setError(context.getString(R.string.message_error_is_null_wallet_password));
			else if (!etPass.getText().toString().matches("[0-9]{4}"))
				etPass.setError(context.getString(R.string.message_error_not_4_digits_wallet_password));
			else if (type == 0 && etRepeatPass.getText().toString().equals(""))
				etRepeatPass.setError(context.getString(R.string.message_error_repass_is_null_wallet_password));
			else if (type == 0 && !etPass.getText().toString().equals(etRepeatPass.getText().toString()))
				etRepeatPass.setError(context.getString(R.string.message_error_not_same_wallet_password));
			else {
				// Only reached when every check passes, so the callback never gets an empty or
				// non-4-digit password from here.
				callback.onDataInserted(etPass.getText().toString());
				dismiss();
			}
		});

		switch (type) {
			case 0:
				linerRePassword.setVisibility(View.VISIBLE);
				// The delete button stays visible only when a password is already stored, because
				// an empty stored value hides it.
				if (Statics.getPassword().equals(""))
					deleteButton.setVisibility(View.GONE);
				confirmButton.setText(context.getString(R.string.store_alias_name_change));

				bodyText.setText(context.getString(R.string.message_title_register_wallet_password));
				break;

			case 1:
				// Hiding the repeat row matches the confirm checks, which skip the repeat field
				// for every type except 0.
				linerRePassword.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				confirmButton.setText(context.getString(R.string.dialog_confirm_button_txt_fa));

				bodyText.setText(context.getString(R.string.message_title_enter_wallet_password));
				break;

			// Other types keep the layout's default visibility and text for the repeat row, delete
			// button and body.
			default:
				break;
		}
	}
}
