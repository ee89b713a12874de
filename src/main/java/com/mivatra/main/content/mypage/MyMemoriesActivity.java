/*
 * Shows the signed-in user's past tickets as a paged, pull-to-refresh list, and can open any card
 * full screen to save it as an image. Each page of tickets from TicketModel fans out into one
 * schedule request per ticket and, on success, one ticket-detail request. A shared counter list
 * gathers one outcome per ticket and calls showTickets once every ticket has reported. The page
 * number, the hasMore flag and the adapter's showFooter flag together control when the scroll
 * listener may ask for the next page.
 */
package com.mivatra.main.content.mypage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.schedule.GameResult;
import com.mivatra.main.model.schedule.ScheduleModel;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketInfo;
import com.mivatra.main.model.ticket.TicketItem;
import com.mivatra.main.model.ticket.TicketList;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.DateFormats;
import com.mivatra.main.util.ErrorDialogs;
import com.mivatra.main.util.TicketImageSaver;
import com.mivatra.main.util.TouchImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyMemoriesActivity extends AppCompatActivity {
    /**
     * One-based page sent to fetchPastTickets; the scroll listener increments it and refresh
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Set from each page response as page * 10 < totalTickets. For example, with 25 tickets, page
     * 2 gives 20 < 25 (true) and page 3 gives 30 < 25 (false).
     */
    private boolean hasMore = false;
    private MyMemoriesAdapter adapter;
    /**
     * Card view most recently opened in the dialog, kept so onPermissionResult can capture it
     * after the permission prompt returns.
     */
    private View photoView;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Starts one schedule request per ticket; every ticket later adds exactly one entry to
     * loadedResult, and showTickets runs once, when that count reaches tickets.size(). With an
     * empty list no request is made, so showTickets is called directly.
     */
    private void loadGameResults(List<TicketItem> tickets, boolean pageUp) {
        // Both lists are shared by every callback for this page: ticketInfos collects the cards to
        // show, and loadedResult only counts finished tickets.
        List<TicketInfo> ticketInfos = new ArrayList<>();
        List<Boolean> loadedResult = new ArrayList<>();

        for (int i = 0; i < tickets.size(); i++) {
            TicketItem item = tickets.get(i);
            String day = DateFormats.formatDateEnglish(item.startDate, "yyyyMMdd");
            ScheduleModel.getInstance().fetchDayGame(day,
                    result -> onGameResult(item, loadedResult, ticketInfos, tickets, pageUp, result),
                    error -> onGameError(loadedResult, tickets, ticketInfos, pageUp, error));
        }
        if (tickets.isEmpty()) {
            showTickets(ticketInfos, pageUp);
        }
    }

    /**
     * Arguments are compared in reverse (rhs against lhs), so sorting puts the latest getDate()
     * first.
     */
    private static int compareByGameDate(TicketInfo lhs, TicketInfo rhs) {
        return rhs.getGameResult().getDate().compareTo(lhs.getGameResult().getDate());
    }

    private void onGameError(List<Boolean> loadedResult, List<TicketItem> tickets, List<TicketInfo> ticketInfos, boolean pageUp, VolleyError error) {
        // A failed schedule request still counts as finished, so the page completes even when some
        // tickets fail.
        loadedResult.add(false);
        if (loadedResult.size() == tickets.size()) {
            // 모든 티켓 처리가 끝난 경우
            showTickets(ticketInfos, pageUp);
        }
    }

    private void onDetailError(List<Boolean> loadedResult, List<TicketItem> tickets, List<TicketInfo> ticketInfos, boolean pageUp, VolleyError error) {
        // Same counting as onGameError, so a failed detail request cannot stall the page.
        loadedResult.add(false);
        if (loadedResult.size() == tickets.size()) {
            // 모든 티켓 처리가 끝난 경우
            showTickets(ticketInfos, pageUp);
        }
    }

    private void onTicketDetail(List<Boolean> loadedResult, TicketItem item, GameResult result, List<TicketInfo> ticketInfos, List<TicketItem> tickets, boolean pageUp, TicketDetail detail) {
        if (detail != null) {
            // A detail with empty product, gate and seat names counts as finished but is not
            // shown.
            if (TextUtils.isEmpty(detail.productItemName) && TextUtils.isEmpty(detail.gateName) && TextUtils.isEmpty(detail.seatName)) {
                // 장소에 대한 정보가 없으면 오류로 보기
                loadedResult.add(false);
            } else {
                // 성공한 경우
                // 올해 경기만 표시
                String year = DateFormats.formatDateEnglish(item.startDate, "yyyy");
                // Only tickets from the current calendar year become cards. For example, in 2024 a
                // ticket dated in 2023 is skipped yet still adds true, so the count reaches
                // tickets.size().
                String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                if (thisYear.equals(year)) {
                    TicketInfo ticketInfo = new TicketInfo();
                    ticketInfo.setTicketItem(item);
                    ticketInfo.setGameResult(result);
                    ticketInfo.setTicketDetail(detail);
                    ticketInfos.add(ticketInfo);
                }

                loadedResult.add(true);
            }
        } else {
            loadedResult.add(false);
        }

        if (loadedResult.size() == tickets.size()) {
            // 모든 티켓 처리가 끝난 경우
            showTickets(ticketInfos, pageUp);
        }
    }

    private void onGameResult(TicketItem item, List<Boolean> loadedResult, List<TicketInfo> ticketInfos, List<TicketItem> tickets, boolean pageUp, GameResult result) {
        if (result != null) {
            // The detail request is chained inside the schedule callback, so a ticket's outcome is
            // recorded only after both requests answer or one of them fails.
            TicketModel.getInstance().fetchTicketDetail(this, item.venueId, item.startDate, detail -> onTicketDetail(loadedResult, item, result, ticketInfos, tickets, pageUp, detail), error -> onDetailError(loadedResult, tickets, ticketInfos, pageUp, error));
        } else {
            loadedResult.add(false);
            if (loadedResult.size() == tickets.size()) {
                // 모든 티켓 처리가 끝난 경우
                showTickets(ticketInfos, pageUp);
            }
        }
    }

    private void onFirstPageLoaded(TicketList ticketList) {
        // On the first page only, a null ticket list closes the loading dialog directly, because
        // showTickets (which would otherwise close it) is never reached.
        hasMore = (page * 10) < ticketList.totalTickets;

        List<TicketItem> tickets = ticketList.tickets;
        if (tickets != null) {
            loadGameResults(tickets, false);
        } else {
            LoadingDialog.dismissCurrent();
        }
    }

    private void onFirstPageError(VolleyError error) {
        // The retry reloads the same page. The second action, which closes the loading dialog,
        // runs when the user does not retry.
        ErrorDialogs.showErrorWithRetry(this, error, this::loadFirstPage, LoadingDialog::dismissCurrent);
    }

    private void onNextPageLoaded(TicketList ticketList) {
        hasMore = (page * 10) < ticketList.totalTickets;

        List<TicketItem> tickets = ticketList.tickets;
        if (tickets != null) {
            loadGameResults(tickets, true);
        }
    }

    private void onNextPageError(VolleyError error) {
        // page was already incremented by the scroll listener, so a retry asks for the same page
        // that failed.
        ErrorDialogs.showError(this, error, this::loadNextPage);
        adapter.showFooter = false;
        // After showFooter is cleared, getItemCount() equals tickets.size(), which is the position
        // the footer row held.
        adapter.notifyItemRemoved(adapter.getItemCount());
    }

    private void showLoadingRow() {
        // With showFooter already true, getItemCount() - 1 is the footer's position,
        // tickets.size().
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    private void closeDialog(Dialog builder, View clicked) {
        builder.dismiss();
        // Restores the status bar that the item-click handler in onCreate darkened while the
        // dialog was open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getColor(R.color.colorPrimary));
    }

    private void savePhoto(View photoView, View clicked) {
        // The permission set depends on the API level: READ_MEDIA_IMAGES from API 33 (TIRAMISU),
        // READ_EXTERNAL_STORAGE below it. WRITE_EXTERNAL_STORAGE is requested in both cases.
        String[] permissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                :
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (TicketImageSaver.hasPermissions(this, permissions)) {
            Bitmap bitmap = TicketImageSaver.captureView(photoView);
            TicketImageSaver.saveTicketImage(getSupportFragmentManager(), this, bitmap);
        } else {
            // The save then continues in onPermissionResult, which captures the photoView field
            // rather than this parameter.
            permissionLauncher.launch(permissions);
        }
    }

    private static void setControlsHidden(View closeButton, View saveButton, boolean hidden) {
        if (hidden) {
            closeButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View clicked) {
        onBackPressed();
    }

    private void onRefresh() {
        // The swipe spinner stops at once; loadFirstPage shows the loading dialog for the reload
        // instead.
        swipeRefresh.setRefreshing(false);
        page = 1;
        loadFirstPage();
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // From API 33 only the READ_MEDIA_IMAGES grant is checked; below that both storage grants
        // must be true. A missing map entry counts as denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (Boolean.TRUE.equals(result.get(Manifest.permission.READ_MEDIA_IMAGES))) {
                Bitmap bitmap = TicketImageSaver.captureView(photoView);
                TicketImageSaver.saveTicketImage(getSupportFragmentManager(), this, bitmap);
            } else {
                Toast.makeText(this, " please check Permission", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Boolean.TRUE.equals(result.get(Manifest.permission.READ_EXTERNAL_STORAGE))
                    && Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                Bitmap bitmap = TicketImageSaver.captureView(photoView);
                TicketImageSaver.saveTicketImage(getSupportFragmentManager(), this, bitmap);
            } else {
                Toast.makeText(this, " please check Permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadFirstPage() {
        LoadingDialog.show(getSupportFragmentManager());

        TicketModel.getInstance().fetchPastTickets(this, page, this::onFirstPageLoaded, this::onFirstPageError);
    }

    private void loadNextPage() {
        // The flag is set before the insert is posted, so the scroll listener stops asking for
        // more pages until showTickets or onNextPageError clears it.
        adapter.showFooter = true;
        // Posting moves the adapter notification out of the current scroll callback, since
        // RecyclerView rejects adapter changes made during a scroll callback.
        new Handler().post(this::showLoadingRow);

        TicketModel.getInstance().fetchPastTickets(this, page, this::onNextPageLoaded, this::onNextPageError);
    }

    private void showTickets(List<TicketInfo> ticketInfos, boolean pageUp) {
        // Each page is sorted on its own, so across appended pages the order holds only within
        // each page.
        Collections.sort(ticketInfos, MyMemoriesActivity::compareByGameDate);

        // When the first page yields no cards, the adapter's current list is left in place; on a
        // later page the footer is only hidden.
        if (ticketInfos.size() > 0) {
            if (pageUp) {
                adapter.tickets.addAll(ticketInfos);
                adapter.showFooter = false;
            } else {
                // The first page replaces the adapter's list with this page's list object, and
                // later pages are appended to it.
                adapter.tickets = ticketInfos;
            }
            adapter.notifyDataSetChanged();
        } else {
            if (pageUp) {
                adapter.showFooter = false;
                adapter.notifyDataSetChanged();
            }
        }

        LoadingDialog.dismissCurrent();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_memories);

        swipeRefresh = findViewById(R.id.swipeRefresh);

        MivaTraApplication.setPortraitLocked(true);

        adapter = new MyMemoriesAdapter(this, clicked -> {
            photoView = clicked;
            Dialog builder = new Dialog(this, R.style.DialogTheme);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The status bar is darkened while the dialog is open; closeDialog undoes both
            // changes.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getColor(R.color.light_black_70));
            View dialogLayout = View.inflate(this, R.layout.dialog_ticket_image, null);
            TouchImageView ticketImage = dialogLayout.findViewById(R.id.ticketImage);
            // The dialog shows a bitmap captured from the clicked card, not the card's source
            // image.
            ticketImage.setImageBitmap(TicketImageSaver.captureView(clicked));
            builder.setContentView(dialogLayout);
            // Outside taps do not close the dialog; the close button and the back key both go
            // through closeDialog.
            builder.setCanceledOnTouchOutside(false);
            builder.setOnCancelListener(dialog -> closeDialog(builder, null));

            View.OnClickListener closeListener = clicked1 -> MyMemoriesActivity.this.closeDialog(builder, clicked1);
            WindowManager.LayoutParams params = builder.getWindow().getAttributes();
            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog window is sized to the full display in pixels.
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;

            builder.show();

            View closeButton = dialogLayout.findViewById(R.id.closeButton);
            View saveButton = dialogLayout.findViewById(R.id.saveButton);

            closeButton.setOnClickListener(closeListener);
            saveButton.setOnClickListener(clicked2 -> savePhoto(clicked, clicked2));

            // Close and save buttons are hidden when the image view's listener reports true and
            // shown again when it reports false.
            ticketImage.setPhotoChangeListener(hidden -> MyMemoriesActivity.setControlsHidden(closeButton, saveButton, hidden));
        });

        RecyclerView historyRecycler = findViewById(R.id.historyRecycler);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = historyRecycler.getLayoutManager();

        historyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (hasMore) {
                    if (adapter.showFooter) {
                        return;
                    }

                    // 마지막 스크롤링 된 것을 알아냄
                    if (dy > 0) {
                        // The next page is requested only on a downward scroll (dy > 0), once the
                        // last adapter position has been laid out.
                        View lastView = layoutManager.findViewByPosition(adapter.getItemCount() - 1);
                        if (lastView != null) {
                            page++;
                            loadNextPage();
                        }
                    }
                }
            }
        });

        // Without a token, the activity opens NewMainActivity and finishes instead of loading.
        if (TicketModel.getInstance().hasToken()) {
            loadFirstPage();
        } else {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        }

        findViewById(R.id.backButton).setOnClickListener(this::onBackClick);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        // Registered during onCreate because an activity-result launcher has to be registered
        // before the activity is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
    }
}
