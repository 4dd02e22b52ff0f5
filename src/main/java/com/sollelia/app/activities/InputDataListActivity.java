/*
 * Shows and edits the user's stored entries of one data type, named by the "data_type" intent
 * extra, with the list read from Statics and rebuilt from it after every change. For mobile
 * numbers, a button opens the system contact picker, asking for contact permission first if
 * needed; the picked contact's number is normalized, checked and saved in onActivityResult.
 * Long-press deletes one entry, the clear button deletes all, and a tap opens
 * EditInputDataActivity. While permission is requested, the overlay service is stopped, then
 * restarted afterwards if Statics says it should run.
 */
package com.sollelia.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollelia.app.R;
import com.sollelia.app.adapters.InputDataAdapter;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.services.MosiVerticalOverlayShowingService;
import com.sollelia.app.utilities.Tools;

public class InputDataListActivity extends CSActivity {

    // Variables

    private String dataType = "", dataTypeName = "";
    /**
     * Local copy of the entries from Statics; each listener below reads it by position, so it is
     * reloaded whenever the stored set changes.
     */
    private String[] dataArray;
    private TextView title;
    private FloatingActionButton fab;
    private Button clearDataList;
    private ListView dataList;
    private InputDataAdapter adapter;
    /**
     * One service intent, reused to both stop and start the overlay service.
     */
    private Intent intent3;
    /**
     * Kept as fields so the confirm listeners created inside the click handlers can dismiss the
     * dialog that holds them.
     */
    private AnnounceDialog dialogCT, dialogCT2;

    // Methods

    @Override
    protected void attempt() {
        // Do nothing
    }

    @Override
    protected void fillHelp() {
        // The help body text has a "data_type" placeholder, which is filled with the readable type
        // name.
        helps.add(new HelpItem(dataTypeName, getString(R.string.KH_AUTOCOMPLETE2_BODY).replace("data_type", dataTypeName), 0));
    }

    @SuppressLint("Recycle")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        // 100 is the request code used by both places that launch the contact picker.
        if (reqCode == 100 && (resultCode == Activity.RESULT_OK)) {
            Cursor cursor = null;
            try {
                Uri contactData = data.getData();
                // A result without a URI leaves the cursor null, and each value below falls back
                // to 0 or null.
                cursor = contactData != null ? getContentResolver().query(contactData, null, null, null, null) : null;
                if (cursor != null) {
                    // Only the first row of the picked contact is read.
                    cursor.moveToFirst();
                }
                int phoneIndex = cursor != null ? cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER) : 0;
                int nameIndex = cursor != null ? cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) : 0;

                // Normalize the number to the local mobile format
                String number = cursor != null ? cursor.getString(phoneIndex).replaceAll("\\s", "").replace("-", "").replace("+98", "0").replace("0098", "0").trim() : null;
                String name = cursor != null ? cursor.getString(nameIndex) : null;

                boolean isRepetitive = false;
                // An exact string match against any stored entry marks the normalized number as a
                // duplicate.
                for (int i = 0; i < dataArray.length; i++) {
                    if (dataArray[i].equals(number)) {
                        isRepetitive = true;
                    }
                }

                AnnounceDialog dialogCT;
                // The checks run in order: the count limit first, then the "09" mobile prefix, and
                // only then the duplicate check. Each failure shows an announcement dialog instead
                // of saving.
                if (dataArray.length > 10) {

                    dialogCT = new AnnounceDialog(this, "تعداد مخاطبین وارد شده بیش از حد مجاز است.", null, 3, null);
                    Tools.displaySafeDialog(this, dialogCT);

                } else if (number.startsWith("09")) {

                    if (!isRepetitive) {
                        // Saved under "mobile_numbers", which is the only type whose add button is
                        // shown. The contact name is also stored as the entry's alias.
                        Statics.addToMyDataSet(this, number, "mobile_numbers", name);
                        Statics.addAliasNameToMyData(number, name);
                    } else {
                        dialogCT = new AnnounceDialog(this, "مخاطب انتخاب شده تکراری می باشد.", null, 3, null);
                        Tools.displaySafeDialog(this, dialogCT);
                    }

                } else {
                    dialogCT = new AnnounceDialog(this, "شماره مخاطب انتخاب شده شماره تلفن همراه نیست.", null, 3, null);
                    Tools.displaySafeDialog(this, dialogCT);
                }

                // Called directly so the list is reloaded from Statics and the new entry appears.
                onResume();

            } catch (Exception e) {
                // Any failure, such as a missing column, is printed and dropped, and the finally
                // block still closes the cursor.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both values are read before super.onCreate, so they are already set for anything the
        // base class does during creation.
        dataType = this.getIntent().getExtras().getString("data_type");
        dataTypeName = Statics.getDataTypeName(this, dataType);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_data_list);

        title = findViewById(R.id.choose_data_type_manage_data);
        fab = findViewById(R.id.act_inputData_fab);

        intent3 = new Intent(InputDataListActivity.this, MosiVerticalOverlayShowingService.class);

        // Adding from contacts only applies to mobile numbers, so other types hide the button.
        fab.setVisibility(dataType.equals("mobile_numbers") ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The limit uses the current stored count, so a tenth entry can still be picked.
                if (Statics.getMyData(dataType).length < 10) {

                    if (ContextCompat.checkSelfPermission(InputDataListActivity.this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // The overlay service is stopped before the permission prompt;
                        // onRequestPermissionsResult starts it again.
                        if (Tools.isMyServiceRunning(InputDataListActivity.this, MosiVerticalOverlayShowingService.class)) {
                            stopService(intent3);
                        }
                        ActivityCompat.requestPermissions(InputDataListActivity.this, new String[]{android.Manifest.permission.READ_CONTACTS}, 17);
                    } else {
                        // With permission already granted, the service is started when the Statics
                        // flag is set and it is not running, and the picker opens.
                        if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(InputDataListActivity.this, MosiVerticalOverlayShowingService.class)) {
                            startService(intent3);
                        }
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // Limiting the picker to phone content makes the returned row carry a
                        // phone NUMBER column.
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 100);
                    }

                } else {
                    Tools.displaySafeDialog(InputDataListActivity.this, new AnnounceDialog(InputDataListActivity.this, "امکان اضافه کردن مخاطب بیشتر نیست.", null, 0, null));
                }
            }
        });

        title.setText(dataTypeName);

        dataList = findViewById(R.id.data_list);
        // Initial load; onResume reloads it again before the list is shown.
        dataArray = Statics.getMyData(dataType);
        clearDataList = findViewById(R.id.clear_button);

        dataList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                dialogCT2 = new AnnounceDialog(InputDataListActivity.this, "آیا برای پاک کردن این مورد مطمئن هستید؟", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCT2.dismiss();
                        // Deletes the value at the position that was long-pressed, then reloads
                        // the list.
                        Statics.deleteFromMyDataSet(dataArray[position], dataType);
                        // The list is hidden while a new adapter built from the reloaded data is
                        // set, then shown again.
                        dataList.setVisibility(View.GONE);
                        dataArray = Statics.getMyData(dataType);
                        adapter = new InputDataAdapter(InputDataListActivity.this, dataType, dataArray);
                        dataList.setAdapter(adapter);
                        dataList.setVisibility(View.VISIBLE);
                    }
                }, 1, null);
                Tools.displaySafeDialog(InputDataListActivity.this, dialogCT2);
                return true;
            }
        });

        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(InputDataListActivity.this, EditInputDataActivity.class);
                // The editor gets the entry value and its type; the list is refreshed in onResume
                // when the user returns.
                intent.putExtra("data_input", dataArray[position]);
                intent.putExtra("data_type", dataType);
                startActivity(intent);
            }
        });

        clearDataList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCT = new AnnounceDialog(InputDataListActivity.this, getString(R.string.settings_cards_delete_confirmation), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCT.dismiss();
                        // Removes every entry of this type, then rebuilds the list and confirms
                        // with a second dialog.
                        Statics.cleanDataSet(dataType);
                        dataList.setVisibility(View.GONE);
                        dataArray = Statics.getMyData(dataType);
                        adapter = new InputDataAdapter(InputDataListActivity.this, dataType, dataArray);
                        dataList.setAdapter(adapter);
                        dataList.setVisibility(View.VISIBLE);
                        Tools.displaySafeDialog(InputDataListActivity.this, new AnnounceDialog(InputDataListActivity.this, getString(R.string.settings_cards_has_been_deleted), null, 0, null));
                    }
                }, 1, null);
                Tools.displaySafeDialog(InputDataListActivity.this, dialogCT);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for any request code, restoring the overlay service that was stopped before the
        // prompt.
        if (Statics.getVerticalOverlayShowingService() && !Tools.isMyServiceRunning(this, MosiVerticalOverlayShowingService.class)) {
            startService(intent3);
        }
        if (requestCode == 17) {
            // An empty result, as when the prompt is dismissed, counts as denied, and nothing
            // opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(i, 100);
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloading here makes the list reflect changes made in the editor or by onActivityResult.
        dataArray = Statics.getMyData(dataType);
        adapter = new InputDataAdapter(this, dataType, dataArray);
        dataList.setAdapter(adapter);
        super.onResume();
    }
}
