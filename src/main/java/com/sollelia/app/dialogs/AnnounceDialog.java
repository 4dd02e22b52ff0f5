/*
 * Shows a non-cancelable message dialog whose body is HTML with semicolons turned into line
 * breaks, and whose buttons and status label are set by an integer type given at construction. The
 * constructor only stores values. onCreate inflates dialog_announce, binds both buttons and only
 * then applies the type switch, so the click listeners exist whatever the type. The confirm button
 * always dismisses after its optional callback, while a supplied ignore callback must dismiss the
 * dialog itself.
 */
package com.sollelia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sollelia.app.R;

public class AnnounceDialog extends Dialog {

    /** The plain message: the confirm button alone, no status label. */
    public static final int TYPE_CONFIRM = 0;

    /**
     * Views are looked up in onCreate, so they are null until the dialog is first shown.
     */
    private TextView bodyText, status;
    private Button confirmButton, ignoreButton;
    private View.OnClickListener confirmOnClick, ignoreClick;
    private String body;
    private int type;
    /**
     * Kept for ContextCompat.getColor when a type colours the status label green.
     */
    private Context context;
    private EditText edittitle;

    /**
     * Body must be non-null, because onCreate calls replace on it. Type picks a case in onCreate,
     * and unknown values leave the layout as inflated.
     */
    public AnnounceDialog(@NonNull Context context, String body, View.OnClickListener confirmOnClick, int type, View.OnClickListener cancelOnClick) {
        super(context);
        this.context = context;
        this.body = body;
        this.confirmOnClick = confirmOnClick;
        this.ignoreClick = cancelOnClick;
        this.type = type;
    }

    /**
     * Left empty so the back key does nothing. Together with setCancelable(false), the dialog
     * closes only through its buttons or a caller's dismiss.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_announce);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bodyText = findViewById(R.id.body_txt);
        // Makes links inside the HTML body clickable.
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned spny;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each semicolon becomes a line break before parsing, so "First;Second" shows as two
            // lines.
            spny = Html.fromHtml(body.replace(";", "<br>"), Html.FROM_HTML_MODE_LEGACY);
        } else {
            // Platforms below N lack the flags overload, so the single-argument form is used
            // there.
            spny = Html.fromHtml(body.replace(";", "<br>"));
        }
        bodyText.setText(spny);
        ignoreButton = findViewById(R.id.dialog_ignore_button);
        edittitle = findViewById(R.id.body_edit);

        // Without a supplied listener, ignore just dismisses. A supplied listener replaces this
        // entirely and has to close the dialog itself if that is wanted.
        ignoreButton.setOnClickListener(ignoreClick != null ? ignoreClick : view -> {
                    if (isShowing())
                        dismiss();
                }
        );


        confirmButton = findViewById(R.id.dialog_confirm_button);
        confirmButton.setOnClickListener(confirmOnClick == null ? view -> {
                    if (isShowing())
                        dismiss();
                }
                :
                view -> {
                    // The caller's action runs first. The isShowing check then avoids dismissing a
                    // second time if that action already closed the dialog.
                    confirmOnClick.onClick(view);
                    if (isShowing())
                        dismiss();
                }
        );
        status = findViewById(R.id.status_icon);
        // Types 4 and 5 are types 2 and 3 with the ignore button shown. Types 1000 and 1001 are
        // type 4 with a relabelled confirm button. Type 0 and unlisted values keep the inflated
        // layout.
        switch (type) {
            case 1:
                ignoreButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.dialog_status_succeed);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
                break;
            case 3:
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.dialog_status_failed);
                status.setTextColor(Color.RED);
                break;
            case 4:
                ignoreButton.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.dialog_status_succeed);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
                break;
            case 5:
                ignoreButton.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.dialog_status_failed);
                status.setTextColor(Color.RED);
                break;
            case 6:
                ignoreButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                // Type 6 offers only the ignore button, with a fixed literal label and no colour
                // set.
                status.setText("اثر انگشت");
                break;
            case 1000://موفقیت آمیز
                ignoreButton.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.dialog_status_succeed);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
                confirmButton.setText(R.string.dial_pin_number_to_charge);

                break;
            case 1001:
                ignoreButton.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.dialog_status_succeed);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
                confirmButton.setText(R.string.store_pin_number);
                break;
            case 1002:
                ignoreButton.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);

                // Type 1002 swaps the body text for the editable field and shows a fixed literal
                // heading in black.
                status.setText("ویرایش عنوان قبض انتخابی");
                bodyText.setVisibility(View.GONE);
                edittitle.setVisibility(View.VISIBLE);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                confirmButton.setText(R.string.common_signin_button_text);

                break;

        }
    }
}
