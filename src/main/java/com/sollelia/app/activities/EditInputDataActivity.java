/*
 * Lets the user set an alias for one stored data item and mark it as the default for its type,
 * both kept through Statics. The item and its type come from the "data_input" and "data_type"
 * intent extras, which onCreate reads first, so both must be present.
 */
package com.sollelia.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.MasoudEditText;

public class EditInputDataActivity extends CSActivity {

	private TextView title, aliasNameLabel;
	private MasoudEditText aliasNameField;
	private ImageView icon;
	private Button storeAliasNameChange;
	private Switch isDefault;
	private String data, dataType;

	@Override
	protected void attempt() {

	}

	@Override
	protected void fillHelp() {
		helps.add(new HelpItem(
				getString(R.string.KH_AUTOCOMPLETEEDIT1_TITLE),
				getString(R.string.KH_AUTOCOMPLETEEDIT1_BODY),
				0));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_input_data);

		data = getIntent().getExtras().getString("data_input");
		dataType = getIntent().getExtras().getString("data_type");
		title = findViewById(R.id.input_data);
		aliasNameLabel = findViewById(R.id.alias_name_label);
		isDefault = findViewById(R.id.default_switch);
		isDefault.setText(getString(R.string.as_default).replace("type_name", Statics.getDataTypeName(this, dataType)));
		title.setText(data);

		aliasNameField = findViewById(R.id.alias_name_field);
		aliasNameField.setText(Statics.getAliasName(data));

		icon = findViewById(R.id.input_icon);

		// Only "bill_ids" and "mobile_numbers" get an icon; a bill icon lookup that throws is
		// printed and leaves the layout's image in place.
		if (dataType.equals("bill_ids")) {
			icon.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			try {
				icon.setImageResource(Tools.getCorrectBillTypeIcon(data));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (dataType.equals("mobile_numbers")) {
			icon.setVisibility(View.VISIBLE);
			int operatorType = Tools.getOperatorType(data);
			icon.setImageResource(Tools.getOperatorLogoId(operatorType));
		}

		String defaultData = Statics.getDefaultInputData(dataType);
		// The switch starts on only when this item is already the stored default for its type.
		isDefault.setChecked(defaultData.equals(data));

		storeAliasNameChange = findViewById(R.id.store_alias_name_button);
		storeAliasNameChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Statics.addAliasNameToMyData(data, aliasNameField.getText().toString());
				if (isDefault.isChecked())
					Statics.addDataTypeDefault(dataType, data);
				else {
					String defaultData = Statics.getDefaultInputData(dataType);
					// Unchecking clears the default only if it was this item, so another item's
					// default is left alone.
					if (defaultData.equals(data))
						Statics.addDataTypeDefault(dataType, "");
				}
				// CSActivity.onBackPressed finishes here, since this class never sets
				// progressbarContainer.
				onBackPressed();
			}
		});


	}

}
