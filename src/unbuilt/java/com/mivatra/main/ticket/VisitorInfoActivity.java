/*
 * Screen for a ticket where the user either sends their own visitor info, or fills in another
 * person's details and sends those, or asks for a transfer link. It needs a ticket id extra whose
 * detail TicketModel holds, and a stored token; missing either, it opens MainActivity and
 * finishes. Two radio buttons choose which send action the send button runs. Gender, birthday and
 * prefecture are picked in dialogs and kept in fields that validation and sending read. Success
 * ends with RESULT_OK, carrying the link as an extra after a transfer.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.MainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.DateFormat;
import com.mivatra.main.util.ErrorHandler;

import java.util.Calendar;
import java.util.Date;

public class VisitorInfoActivity extends BaseActivity {
    public final static String EXTRA_TRANSFER_LINK = "transfer_link";
    public final static String EXTRA_TICKET_ID = "ticket_id";

    private ViewGroup form;
    private TicketDetail detail;
    private InputLayout<EditText> familyNameInput;
    private InputLayout<EditText> givenNameInput;
    private InputLayout<TextView> genderInput;
    private InputLayout<TextView> birthdayInput;
    private InputLayout<EditText> emailInput;
    private InputLayout<EditText> phoneInput;
    private InputLayout<TextView> prefectureInput;
    private EditText cityEditText;
    private TextView cityErrorTextView;
    private CheckBox checkBox;

    /**
     * Null until the gender dialog's OK; then 1 for the male button and 2 for any other choice.
     */
    private Integer gender;
    /**
     * Null until the date dialog's OK.
     */
    private Calendar birthday;
    /**
     * Null until the prefecture dialog's OK.
     */
    private String prefecture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_info);

        String ticketId = getIntent().getStringExtra(EXTRA_TICKET_ID);
        detail = TicketModel.getInstance().getDetail(ticketId);

        if (!TicketModel.getInstance().hasToken() || detail == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        form = findViewById(R.id.form);
        familyNameInput = findViewById(R.id.familyNameInput);
        givenNameInput = findViewById(R.id.givenNameInput);
        genderInput = findViewById(R.id.genderInput);
        birthdayInput = findViewById(R.id.birthdayInput);
        emailInput = findViewById(R.id.emailInput);
        phoneInput = findViewById(R.id.phoneInput);
        prefectureInput = findViewById(R.id.prefectureInput);
        cityEditText = findViewById(R.id.cityEditText);
        cityErrorTextView = findViewById(R.id.cityErrorTextView);
        checkBox = findViewById(R.id.checkbox);

        findViewById(R.id.backButton).setOnClickListener((View v) -> finish());
        findViewById(R.id.transferButton).setOnClickListener((View v) -> transfer());
        View sendButton = findViewById(R.id.sendButton);

        RadioButton myInfoButton = findViewById(R.id.myInfoButton);
        RadioButton partnerInfoButton = findViewById(R.id.partnerInfoButton);

        // Each listener unchecks the other button, so the two act as one group; each choice also
        // rebinds the send button's click handler.
        myInfoButton.setOnCheckedChangeListener((CompoundButton v, boolean isChecked) -> {
            if (!isChecked) {
                return;
            }
            AnalyticsUtil.getInstance().trackAction(this, R.string.main_content_self_info);
            partnerInfoButton.setChecked(false);
            form.setVisibility(View.GONE);
            sendButton.setEnabled(true);
            sendButton.setOnClickListener((View v1) -> sendMyInfo());
            hideSoftInput();
        });

        // Own info can't be chosen when TicketModel reports it was already sent for this ticket.
        myInfoButton.setEnabled(!TicketModel.getInstance().hasMyInfoHistory(detail));

        partnerInfoButton.setOnCheckedChangeListener((CompoundButton v, boolean isChecked) -> {
            if (!isChecked) {
                return;
            }
            AnalyticsUtil.getInstance().trackAction(this, R.string.main_content_other_info);
            myInfoButton.setChecked(false);
            form.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
            sendButton.setOnClickListener((View v1) -> performSendPartnerInfo());
        });

        genderInput.getInputView().setOnClickListener(v -> showGenderPicker());
        birthdayInput.getInputView().setOnClickListener(v -> showDatePicker());
        prefectureInput.getInputView().setOnClickListener(v -> showPrefecturePicker());
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token covers whichever view holds focus in this window.
        View currentFocus = getWindow().getDecorView();
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    private void showPrefecturePicker() {
        hideSoftInput();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PrefectureAdapter adapter = new PrefectureAdapter(this, prefecture);
        recyclerView.setAdapter(adapter);
        AlertDialog show = new AlertDialog.Builder(this)
                .setView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    prefecture = adapter.getPrefecture();
                    prefectureInput.getInputView().setText(prefecture);
                })
                .show();

        // button1 is the positive button, which exists only after show(); it stays disabled until
        // a prefecture has been picked once.
        Button button1 = show.findViewById(android.R.id.button1);
        if (prefecture == null) {
            button1.setEnabled(false);
        }
        // Any pick enables OK, but the choice is copied into the activity only on OK, so Cancel
        // keeps the old value.
        adapter.setListener((String value) -> button1.setEnabled(true));
    }

    private void showDatePicker() {
        hideSoftInput();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(R.layout.dialog_date_picker)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    DatePicker datePicker = ((AlertDialog) dialogInterface).findViewById(R.id.datePicker);
                    // set() changes only the date fields, so the time of day stays at the moment
                    // OK was pressed; DatePicker months are zero-based like Calendar's.
                    birthday = Calendar.getInstance(DateFormat.timeZone);
                    birthday.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    birthdayInput.getInputView().setText(DateFormat.format
                            (birthday.getTime(), getString(R.string.visitor_info_birthday_value)));
                })
                .show();

        DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        // Future dates can't be picked; an unset birthday opens at 1 January 1990 (month 0).
        datePicker.setMaxDate(new Date().getTime());
        if (birthday != null) {
            datePicker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        } else {
            datePicker.updateDate(1990, 0, 1);
        }
    }

    private void showGenderPicker() {
        hideSoftInput();
        AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_gender)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (DialogInterface dialogInterface, int i) -> {
                    RadioGroup radioGroup = ((AlertDialog) dialogInterface).findViewById(R.id.radioGroup);
                    int id = radioGroup.getCheckedRadioButtonId();
                    // Any checked id other than maleButton maps to 2.
                    gender = id == R.id.maleButton ? 1 : 2;
                    RadioButton radioButton = radioGroup.findViewById(id);
                    genderInput.getInputView().setText(radioButton.getText());
                })
                .show();

        // With no earlier choice, OK stays disabled until a button is checked, so the positive
        // handler always finds a checked button.
        Button button = dialog.findViewById(android.R.id.button1);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        if (gender != null) {
            radioGroup.check(gender == 1 ? R.id.maleButton : R.id.femaleButton);
        } else {
            button.setEnabled(false);
            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> button.setEnabled(true));
        }
    }

    private void sendMyInfo() {
        // ErrorHandler gets this method itself as the retry action.
        LoadingDialog.show(getSupportFragmentManager());
        TicketModel.getInstance().sendVisitorInfo(
                detail, checkBox.isChecked(), response -> {
                    onSendSuccess();
                }, error -> {
                    ErrorHandler.onErrorResponse(this, error, this::sendMyInfo);
                });
    }

    /**
     * Every field is checked before returning, so all errors show at once; the send goes ahead
     * only if no InputLayout in the form reports an error and the city field is not flagged.
     */
    private void performSendPartnerInfo() {
        AnalyticsUtil.getInstance().trackAction(this, R.string.main_content_send_info);
        if (TextUtils.isEmpty(familyNameInput.getText())) {
            familyNameInput.setError(R.string.visitor_info_please_enter);
        } else {
            familyNameInput.setError(null);
        }
        if (TextUtils.isEmpty(givenNameInput.getText())) {
            givenNameInput.setError(R.string.visitor_info_please_enter);
        } else {
            givenNameInput.setError(null);
        }
        if (gender == null) {
            genderInput.setError(R.string.visitor_info_please_select);
        } else {
            genderInput.setError(null);
        }
        if (birthday == null) {
            birthdayInput.setError(R.string.visitor_info_please_select);
        } else {
            birthdayInput.setError(null);
        }

        String email = emailInput.getText();
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(R.string.visitor_info_please_enter);
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(null);
        } else {
            emailInput.setError(R.string.visitor_info_invalid_email);
        }

        if (TextUtils.isEmpty(phoneInput.getText())) {
            phoneInput.setError(R.string.visitor_info_please_enter);
        } else {
            phoneInput.setError(null);
        }

        if (prefecture == null) {
            prefectureInput.setError(R.string.visitor_info_please_select);
        } else {
            prefectureInput.setError(null);
        }

        if (TextUtils.isEmpty(cityEditText.getText())) {
            // City has no InputLayout; its error state lives in the EditText's selected flag,
            // which is checked again below.
            cityEditText.setSelected(true);
            cityErrorTextView.setVisibility(View.VISIBLE);
        } else {
            cityEditText.setSelected(false);
            cityErrorTextView.setVisibility(View.GONE);
        }

        // Only direct children of form are scanned, so an InputLayout nested deeper would not
        // block sending.
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof InputLayout) {
                InputLayout<?> inputLayout = (InputLayout<?>) child;
                if (inputLayout.hasError()) {
                    return;
                }
            }
        }
        if (cityEditText.isSelected()) {
            return;
        }
        sendPartnerInfo();
    }

    private void sendPartnerInfo() {
        LoadingDialog.show(getSupportFragmentManager());
        // Reached only after validation passed, so gender and birthday are set; the retry re-reads
        // the current fields without validating again.
        TicketModel.getInstance().sendVisitorInfo(detail.id, givenNameInput.getText(),
                familyNameInput.getText(), phoneInput.getText(), emailInput.getText(), gender, birthday.getTime(),
                prefecture, cityEditText.getText().toString(), checkBox.isChecked(), response -> {
                    onSendSuccess();
                }, error -> {
                    ErrorHandler.onErrorResponse(this, error, this::sendPartnerInfo);
                });
    }

    private void onSendSuccess() {
        new AlertDialog.Builder(this).setMessage(R.string.visitor_info_success)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    AnalyticsUtil.getInstance().trackAction(this, R.string.main_content_send_info_success);
                    setResult(RESULT_OK);
                    finish();
                })
                .show();
        // The success dialog can't be cancelled, so finishing waits for its OK.
        LoadingDialog.dismissCurrent();
    }

    private void transfer() {
        LoadingDialog.show(getSupportFragmentManager());
        TicketModel.getInstance().transfer(detail.id, link -> {
            // The link goes back to the caller in the result intent.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TRANSFER_LINK, link));
            finish();
            LoadingDialog.dismissCurrent();
        }, error -> {
            ErrorHandler.onErrorResponse(this, error, this::transfer);
        });
    }
}
