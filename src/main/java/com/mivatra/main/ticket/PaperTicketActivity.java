/*
 * Shows a paper ticket to a logged-in user and lets them exchange it. onCreate reads the qr_code
 * extra, then either loads the ticket or redirects to NewMainActivity. exchangeTicket sends qrCode
 * to TicketModel. On success, a non-cancelable dialog leads to TicketDetailActivity for the
 * returned ticket id. A loading dialog is shown before each request; a failed exchange offers a
 * retry through ErrorDialogs, and a failed load just closes the screen.
 */
package com.mivatra.main.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.R;

import com.android.volley.VolleyError;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ErrorDialogs;

/**
 * Displays paper ticket and enables exchange action.
 */
public class PaperTicketActivity extends BaseActivity {

  /**
   * Set from the qr_code intent extra. It is null if the extra is absent and is passed unchanged
   * to the exchange request.
   */
  private String qrCode;
  private View contentView;
  private TicketView ticketView;

  private void openTicketDetail(String ticketId, DialogInterface dialogInterface, int i) {
    AnalyticsUtil.getInstance().trackOpen(this, 2131886333);
    // CLEAR_TOP clears any activities stacked above an existing TicketDetailActivity in the task
    // before it receives the new ticket id.
    startActivity(new Intent(this, TicketDetailActivity.class)
        .putExtra("ticket_id", ticketId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    // Returns RESULT_OK to the caller and closes this screen once the detail screen is launched.
    finishWithResult();
  }

  private void showExchangeSuccess(String ticketId) {
    // Not cancelable, so the dialog can only be left through its positive button, which opens the
    // exchanged ticket.
    new AlertDialog.Builder(this)
        .setTitle(2131886714)
        .setCancelable(false)
        .setPositiveButton(2131886536,
            (dialogInterface, i) -> openTicketDetail(ticketId, dialogInterface, i))
        .show();

    // Dismisses the loading dialog opened by exchangeTicket after the result dialog is up.
    LoadingDialog.dismissCurrent();
  }

  private void showExchangeError(VolleyError error) {
    // The retry action reruns exchangeTicket, which shows the loading dialog again and resends the
    // same qrCode.
    ErrorDialogs.showError(this, error, this::exchangeTicket);
  }

  private void exchangeTicket() {
    AnalyticsUtil.getInstance().trackOpen(this, 2131886332);
    LoadingDialog.show(getSupportFragmentManager());

    TicketModel.getInstance().exchangePaperTicket(this, qrCode, this::showExchangeSuccess,
        this::showExchangeError);
  }

  private void finishWithResult() {
    setResult(RESULT_OK);
    finish();
  }

  private void showTicket(TicketDetail detail) {
    contentView.setVisibility(View.VISIBLE);
    ticketView.setTicket(detail);
    LoadingDialog.dismissCurrent();
  }

  /**
   * Any load error closes the screen without setting a result.
   */
  private void finishOnError(VolleyError error) {
    finish();
  }

  private void loadTicket() {
    LoadingDialog.show(getSupportFragmentManager());
    // No QR code is passed here; which ticket is shown is left to TicketModel.
    TicketModel.getInstance().getPaperTicket(this::showTicket, this::finishOnError);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131558432);
    TicketShadowLayout.allowClipChildren(findViewById(R.id.content));

    qrCode = getIntent().getStringExtra("qr_code");
    contentView = findViewById(R.id.content);
    ticketView = findViewById(2131362702);

    findViewById(2131361898).setOnClickListener(view -> finish());

    findViewById(2131361948).setOnClickListener(view -> {
      AnalyticsUtil.getInstance().trackOpen(this, 2131886329);
      // Closes with RESULT_OK without exchanging the ticket.
      finishWithResult();
    });

    findViewById(2131362093).setOnClickListener(view -> {
      exchangeTicket();
    });

    // The Activity is allowed for logged-in users only.
    if (TicketModel.getInstance().hasToken()) {
      loadTicket();
    } else {
      startActivity(new Intent(this, NewMainActivity.class));
      finish();
    }
  }
}
