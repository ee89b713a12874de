/*
 * Routes the user without showing a screen of its own. With a token, it fetches today's ticket
 * behind a loading dialog, opens either the ticket detail or the ticket list, and finishes.
 * Without a token, it opens NewMainActivity instead. A failed fetch offers to retry or to finish.
 */
package com.mivatra.main.ticket;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketItem;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.ActivityUtil;
import com.mivatra.main.util.CalendarUtils;
import com.mivatra.main.util.ErrorDialogs;

public class TicketLauncherActivity extends AppCompatActivity {

    private void startAndFinish(Intent intent) {
      startActivity(intent);
      finish();
    }

    private void openTicketScreen(@Nullable TicketItem item) {
      Intent intent;
      // The detail screen is chosen only when a ticket came back and its start date is today; a
      // null ticket or any other date leads to the list.
      if (item != null && CalendarUtils.isToday(item.startDate)) {
        intent = new Intent(this, TicketDetailActivity.class)
          .putExtra("venue_id", item.venueId)
          .putExtra("start_date", item.startDate);
      } else {
        intent = new Intent(this, TicketsActivity.class);
      }

      // The launch runs through ActivityUtil.runWithActivity, and the loading dialog is dismissed
      // straight after.
      ActivityUtil.runWithActivity(this, () -> this.startAndFinish(intent));
      LoadingDialog.dismissCurrent();
    }

    private void onFetchError(VolleyError e) {
      // Retry calls fetchTicket again, which shows the loading dialog anew; the other choice
      // finishes the activity.
      ErrorDialogs.showErrorWithRetry(this, e, this::fetchTicket, this::finish);
    }

    private void fetchTicket() {
      LoadingDialog.show(getSupportFragmentManager());
      TicketModel.getInstance().fetchTodayTicket(this, this::openTicketScreen, this::onFetchError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TicketModel.getInstance().hasToken()) {
          fetchTicket();
        } else {
          startActivity(new Intent(this, NewMainActivity.class));
          finish();
        }
    }
}
