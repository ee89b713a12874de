/*
 * Shows a ticket transfer whose id arrives as the "ticket_id" extra and lets the user accept or
 * decline it. With a token, onCreate loads the transfer detail, shows it, and wires up the two
 * buttons; without a token, it opens NewMainActivity and finishes. Declining first asks for
 * confirmation, while accepting calls the server straight away. Each request shows LoadingDialog,
 * each success path dismisses it, and each error dialog's retry repeats the same request. A
 * successful accept offers to open the ticket's detail screen, while a successful decline offers
 * only to close.
 */
package com.mivatra.main.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.R;

import com.android.volley.VolleyError;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.net.EaglesServerError;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ErrorDialogs;

public class TicketReceiverActivity extends BaseActivity {

    private TicketView ticketView;
    private ViewGroup contentView;

    private void onRejectClicked(TicketDetail ticket, View v) { showRejectDialog(ticket); }
    private void onConfirmClicked(TicketDetail ticket, View v) { confirmTransfer2(ticket); }

    private void showTicket(TicketDetail ticket) {
      // The content becomes visible once the ticket arrives; both listeners capture this ticket,
      // so later clicks act on it.
      contentView.setVisibility(View.VISIBLE);
      ticketView.setTicket(ticket);
      findViewById(2131362520).setOnClickListener(v -> onRejectClicked(ticket, v));
      findViewById(2131361997).setOnClickListener(v -> onConfirmClicked(ticket, v));
      LoadingDialog.dismissCurrent();
    }

    private void onLoadError(VolleyError e) {
      // Retry reloads the transfer detail.
      ErrorDialogs.showError(this, e, this::loadTicket);
    }

    private void onRejectConfirmed(TicketDetail ticket, DialogInterface d, int which) {
      rejectTransfer2(ticket);
    }

    private void onFinishClicked(DialogInterface dialog, int which) { finish(); }

    private void onRejectSuccess(Void t) {
      // The dialog can't be cancelled, so its only button, which finishes the activity, is the way
      // out.
      new AlertDialog.Builder(this)
        .setMessage(2131886734)
        .setCancelable(false)
        .setPositiveButton(2131886536, this::onFinishClicked)
        .show();
      LoadingDialog.dismissCurrent();
    }

    private void rejectTicket(TicketDetail ticket) { rejectTransfer2(ticket); }

    private void onRejectError(TicketDetail ticket, VolleyError e) {
      // Retry repeats the rejection directly, without the confirmation dialog.
      ErrorDialogs.showError(this, e, () -> rejectTicket(ticket));
    }

    private void loadTicket() {
      String ticketId = getIntent().getStringExtra("ticket_id");
      LoadingDialog.show(getSupportFragmentManager());
      TicketModel.getInstance().fetchTransferDetail(this, ticketId, this::showTicket,
          this::onLoadError);
    }

    private void showRejectDialog(TicketDetail ticket) {
      // An analytics event is recorded when the reject dialog opens.
      AnalyticsUtil.getInstance().trackOpen(this, 2131886342);
      new AlertDialog.Builder(this)
        .setTitle(2131886733)
        .setMessage(2131886732)
        .setNegativeButton(2131886147, null)
        .setPositiveButton(2131886536, (d,w) -> onRejectConfirmed(ticket, d, w))
        .show();
    }

    private void rejectTransfer2(TicketDetail ticket) {
      LoadingDialog.show(getSupportFragmentManager());
      // The server reports a rejection as Void; an error carries the ticket so retry can resend
      // it.
      TicketModel.getInstance().rejectTransfer(this, ticket.id, this::onRejectSuccess,
          e -> onRejectError(ticket, e));
    }

    private void confirmTransfer2(TicketDetail ticket) {
      // The analytics event is recorded before the confirm request is sent.
      AnalyticsUtil.getInstance().trackOpen(this, 2131886334);
      LoadingDialog.show(getSupportFragmentManager());
      TicketModel.getInstance().confirmTransfer(this, ticket.id, this::onConfirmSuccess,
          e -> onConfirmError(ticket, e));
    }

    private void onOpenTicketClicked(String id, DialogInterface d, int w) {
      AnalyticsUtil.getInstance().trackOpen(this, 2131886343);
      // CLEAR_TOP clears any activities above an existing detail activity in the task; this screen
      // then finishes.
      startActivity(new Intent(this, TicketDetailActivity.class)
        .putExtra("ticket_id", id)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      finish();
    }

    /**
     * The id returned by the server is passed on to open the ticket's detail screen.
     */
    private void onConfirmSuccess(String id) {
      new AlertDialog.Builder(this)
        .setMessage(2131886729)
        .setCancelable(false)
        .setPositiveButton(2131886536, (d, w) -> onOpenTicketClicked(id, d, w))
        .show();
      LoadingDialog.dismissCurrent();
    }

    private void retryConfirm(TicketDetail ticket) { confirmTransfer2(ticket); }

    private void onConfirmError(TicketDetail ticket, VolleyError e) {
      // Server error codes ER601 to ER607 each add their own analytics event; other codes and
      // other error types skip straight to the error dialog, which is shown in every case.
      if (e instanceof EaglesServerError) {
        switch (((EaglesServerError) e).errorCode) {
          case "ER601":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886335);
            break;
          case "ER602":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886336);
            break;
          case "ER603":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886337);
            break;
          case "ER604":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886338);
            break;
          case "ER605":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886339);
            break;
          case "ER606":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886340);
            break;
          case "ER607":
            AnalyticsUtil.getInstance().trackOpen(this, 2131886341);
            break;
        }
      }

      ErrorDialogs.showError(this, e, () -> retryConfirm(ticket));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558436);

        contentView = findViewById(R.id.content);
        ticketView = findViewById(2131362702);

        TicketShadowLayout.allowClipChildren(contentView);
        // This button simply closes the screen.
        findViewById(2131361984).setOnClickListener(v -> finish());

        // Nothing is loaded without a token.
        if (TicketModel.getInstance().hasToken()) {
            loadTicket();
        } else {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        }
    }
}
