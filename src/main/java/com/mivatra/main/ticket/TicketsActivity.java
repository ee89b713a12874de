/*
 * Lists the signed-in user's tickets, with pull-to-refresh and paging. loadTickets fetches the
 * first page behind a loading dialog and replaces the adapter items. A scroll listener calls
 * loadMoreTickets when the last row is on screen, the model reports more pages and no footer is
 * showing, and the new results are appended. The adapter's showFooter flag is both the visible
 * loading row and the guard against overlapping page requests, and failures open an error dialog
 * whose retry repeats the same kind of load.
 */
package com.mivatra.main.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketItem;
import com.mivatra.main.model.ticket.TicketList;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ErrorDialogs;

import java.util.HashMap;

public class TicketsActivity extends BaseActivity implements TicketAdapter.OnTicketClickListener {
    private final TicketAdapter adapter = new TicketAdapter(this);
    private final CameraPermissionHelper permissionHelper = new CameraPermissionHelper(this);
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_activity);

        refreshLayout = findViewById(R.id.refresh_layout);

        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_view);

        findViewById(R.id.camera_button).setOnClickListener(v -> {
            // tracks the opening of the ticket scanner
            AnalyticsUtil.getInstance().trackOpen(this, R.string.analytics_action_open_mobile_ticket_scanner);
            permissionHelper.checkCameraPermission();
        });
        findViewById(R.id.redeem_button).setOnClickListener(v ->
                ContentNavigator.getInstance().selectContent(this, getString(R.string.fragment_with_tabs),
                        getString(R.string.tickets_package), getString(R.string.tab_packages)));

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);

        TicketShadowLayout.allowClipChildren(recyclerView);

        attachScrollListener(recyclerView);

        refreshLayout.setOnRefreshListener(this::onRefresh);

        // Views are wired before this check, so a signed-out start builds the layout and then
        // redirects to the main screen and finishes.
        if (TicketModel.getInstance().hasToken()) {
            loadTickets();
        } else {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onCameraPermissionResult(requestCode, grantResults);
    }

    private void onRefresh() {
        // The swipe spinner is stopped at once because loadTickets shows its own loading dialog.
        refreshLayout.setRefreshing(false);
        loadTickets();
    }

    private void attachScrollListener(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits paging to downward scrolls, and the showFooter check stops a
                // second page request while one is pending.
                if (TicketModel.getInstance().isHasMore() && !adapter.showFooter && dy > 0) {
                    // findViewByPosition returns null until the last row is laid out, so paging
                    // starts only once that row is on screen.
                    View view = layoutManager.findViewByPosition(adapter.getItemCount() - 1);
                    if (view != null) {
                        loadMoreTickets();
                    }
                }
            }
        });
    }

    private void loadTickets() {
        LoadingDialog.show(getSupportFragmentManager());

        TicketModel.getInstance().fetchTicketList(
                this,
                response -> onTicketsLoaded(response),
                error -> onLoadError(error));
    }

    private void onTicketsLoaded(TicketList response) {
        // Replacing the items and calling notifyDataSetChanged drops any appended pages, so the
        // list shows only this response.
        emptyView.setVisibility(response.tickets.isEmpty() ? View.VISIBLE : View.GONE);

        // items becomes the response's own list, which onMoreTicketsLoaded later appends to.
        adapter.items = response.tickets;
        adapter.notifyDataSetChanged();

        LoadingDialog.dismissCurrent();
    }

    private void retryLoad() {
        loadTickets();
    }

    private void onLoadError(VolleyError error) {
        LoadingDialog.dismissCurrent();
        // The retry callback runs loadTickets again, which opens a new loading dialog.
        ErrorDialogs.showError(this, error, this::retryLoad);
    }

    private void loadMoreTickets() {
        // Setting the flag before the request blocks further scroll triggers. The insert
        // notification is posted so it runs after the scroll callback returns.
        adapter.showFooter = true;
        new Handler().post(this::showLoadingFooter);

        TicketModel.getInstance().fetchMoreTicketList(
                this,
                response -> onMoreTicketsLoaded(response),
                error -> onLoadMoreError(error));
    }

    private void onLoadMoreError(VolleyError error) {
        // No loading dialog is open for paging, so only the footer is cleared here; retry starts
        // another page request.
        ErrorDialogs.showError(this, error, this::retryLoadMore);

        adapter.showFooter = false;
        // The removal position is read after the flag is cleared, one past the last remaining
        // position.
        adapter.notifyItemRemoved(adapter.getItemCount());
    }

    private void showLoadingFooter() {
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    private void onMoreTicketsLoaded(TicketList response) {
        adapter.items.addAll(response.tickets);
        adapter.showFooter = false;
        // A full refresh is used rather than a range insert, because the footer disappears in the
        // same step.
        adapter.notifyDataSetChanged();
    }

    private void retryLoadMore() {
        loadMoreTickets();
    }

    @Override
    public void onTicketClicked(TicketItem ticket) {
        // The analytics event carries the ticket's venue and subtitle, while the detail screen is
        // identified only by venue id and start date.
        HashMap<String, Object> params = new HashMap<>();
        params.put("venue_id", ticket.venueId);
        params.put("performance_subtitle", ticket.performanceSubtitle);
        // tracks when the user opens a ticket
        AnalyticsUtil.getInstance().trackActionWithParams(this, R.string.analytics_action_open_mobile_ticket_code, params);

        startActivity(new Intent(this, TicketDetailActivity.class)
                .putExtra("venue_id", ticket.venueId)
                .putExtra("start_date", ticket.startDate));
    }
}
