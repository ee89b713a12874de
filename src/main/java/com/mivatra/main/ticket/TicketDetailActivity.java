/*
 * Shows one or more ticket details as swipeable pages with tabs, with a subtitle that follows the
 * current page's description. onCreate wires the buttons and the pager, then loads either one
 * ticket by ticket_id or all tickets for a venue_id and start_date. Without a TicketModel token it
 * redirects to NewMainActivity instead. Loaded lists pass through showTickets into ticketDetails,
 * which is the same list as pagerAdapter.items. fetchTicketDetail later reloads one ticket and
 * swaps it into that list in place. Each fetch shows the loading dialog, which the success
 * handlers dismiss, and each error offers a retry of the same request.
 */
package com.mivatra.main.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.R;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.VolleyError;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ErrorDialogs;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Display ticket detail information.
 */
public class TicketDetailActivity extends BaseActivity {

  /**
   * After showTickets, the adapter's items is the same list object as ticketDetails, so an
   * in-place change in replaceTicket reaches the adapter through notifyItemChanged.
   */
  private final TicketPagerAdapter pagerAdapter =
      new TicketPagerAdapter(getSupportFragmentManager());
  private final CameraPermissionHelper cameraPermissionHelper = new CameraPermissionHelper(this);
  private ViewGroup container;
  private View brightnessButton;
  private TabLayout tabLayout;
  private TextView subtitleView;
  /**
   * Null until the first load succeeds. showDescription and replaceTicket read it, so they depend
   * on an earlier showTickets.
   */
  private List<TicketDetail> ticketDetails;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131558435);

    container = findViewById(R.id.content);
    brightnessButton = findViewById(2131361914);
    tabLayout = findViewById(2131362635);
    subtitleView = findViewById(2131362043);

    findViewById(2131361898).setOnClickListener(view -> finish());
    brightnessButton.setOnClickListener(view -> toggleBrightness());
    findViewById(2131361868).setOnClickListener(view -> {
      AnalyticsUtil.getInstance().trackOpen(this, 2131886330);
      cameraPermissionHelper.checkCameraPermission();
    });

    findViewById(2131362378).setOnClickListener(view -> {
      AnalyticsUtil.getInstance().trackOpen(this, 2131886319);
      startActivity(new Intent(this, TicketsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      finish();
    });

    TicketShadowLayout.allowClipChildren(container);
    ViewPager2 pager = findViewById(2131362457);
    pager.setAdapter(pagerAdapter);
    pager.setOffscreenPageLimit(1000); // Keep all pages cached.
    pager.setPageTransformer(new OffsetPageTransformer(this));
    // Keeps the subtitle in step with the page the user lands on.
    pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        showDescription(position);
      }
    });

    // configureTab leaves each tab unconfigured, so the mediator only ties the tab count and the
    // selection to the pager.
    TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
      configureTab(tab, position);
    });
    mediator.attach();

    // The view setup runs before this check, so it happens even on the redirect path. When both
    // extras are present, ticket_id takes precedence over venue_id.
    if (!TicketModel.getInstance().hasToken()) {
      startActivity(new Intent(this, NewMainActivity.class));
      finish();
    } else if (getIntent().hasExtra("ticket_id")) {
      fetchDetail2(getIntent().getStringExtra("ticket_id"));
    } else if (getIntent().hasExtra("venue_id")) {
      // start_date is read as a Serializable and cast to Date; it is null if the extra is absent.
      fetchDetails2(
          getIntent().getStringExtra("venue_id"),
          (Date) getIntent().getSerializableExtra("start_date"));
    } else {
      finish();
    }
  }

  private static void configureTab(TabLayout.Tab tab, int position) {
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the request code and grant results to the helper after the base class has handled
    // them.
    cameraPermissionHelper.onCameraPermissionResult(requestCode, grantResults);
  }

  /**
   * Replaces the first detail whose id equals oldTicketId, then refreshes that page and sets the
   * subtitle for that index, even if another page is selected. For example, a match at index 2
   * calls notifyItemChanged(2). set is not a structural change, so the for-each iterator stays
   * valid, and the loop breaks right after the change. If no id matches, the list is left as it
   * was, but the loading dialog is still dismissed.
   */
  private void replaceTicket(String oldTicketId, TicketDetail newDetail) {
    int index = 0;
    for (TicketDetail detail : this.ticketDetails) {
      if (detail.id.equals(oldTicketId)) {
        this.ticketDetails.set(index, newDetail);
        pagerAdapter.notifyItemChanged(index);
        showDescription(index);
        break;
      }
      ++index;
    }
    LoadingDialog.dismissCurrent();
  }

  private void retryFetchDetail(String oldDetailId) {
    fetchTicketDetail(oldDetailId);
  }

  private void showDetailError(String oldDetailId, VolleyError error) {
    ErrorDialogs.showError(this, error, () -> retryFetchDetail(oldDetailId));
  }

  /**
   * Public, so other code can refresh a single ticket. A retry from the error dialog repeats the
   * call with the same id through retryFetchDetail.
   */
  public void fetchTicketDetail(String oldTicketId) {
    LoadingDialog.show(getSupportFragmentManager());
    TicketModel.getInstance().fetchDetail(this, oldTicketId, (detail) ->
            replaceTicket(oldTicketId, detail),
        (error) -> showDetailError(oldTicketId, error));
  }

  private void reloadVenueTickets(String venueId, Date startDate) {
    fetchDetails2(venueId, startDate);
  }

  private void showDetailsError(String venueId, Date startDate, VolleyError error) {
    ErrorDialogs.showError(this, error, () -> reloadVenueTickets(venueId, startDate));
  }

  private void fetchDetails2(String venueId, Date startDate) {
    LoadingDialog.show(getSupportFragmentManager());
    TicketModel.getInstance().fetchDetails(this, venueId, startDate,
        this::onDetailsLoaded,
        error -> showDetailsError(venueId, startDate, error));
  }

  private void retryFetchByTicket(String ticketId) {
    fetchDetail2(ticketId);
  }

  private void showTicketError(String ticketId, VolleyError error) {
    ErrorDialogs.showError(this, error, () -> retryFetchByTicket(ticketId));
  }

  private void onDetailLoaded(TicketDetail details) {
    // Wrapped in an ArrayList because replaceTicket calls set on the list, and
    // Collections.singletonList does not support set.
    showTickets(new ArrayList<>(Collections.singletonList(details)));
    LoadingDialog.dismissCurrent();
  }

  private void fetchDetail2(String ticketId) {
    LoadingDialog.show(getSupportFragmentManager());
    TicketModel.getInstance().fetchDetail(this, ticketId,
        this::onDetailLoaded,
        error -> showTicketError(ticketId, error));
  }

  private void onDetailsLoaded(List<TicketDetail> detailList) {
    showTickets(detailList);
    LoadingDialog.dismissCurrent();
  }

  private void showTickets(List<TicketDetail> details) {
    ticketDetails = details;
    container.setVisibility(View.VISIBLE);
    pagerAdapter.items = ticketDetails;
    pagerAdapter.notifyDataSetChanged();

    // With exactly one ticket the tab strip is hidden. For zero or several tickets it keeps
    // whatever visibility it already has.
    if (ticketDetails.size() == 1) {
      tabLayout.setVisibility(View.GONE);
    }

    // An empty list leaves the subtitle unchanged, since reading index 0 would fail.
    if (!details.isEmpty()) {
      showDescription(0);
    }
  }

  /**
   * The button's selected state holds the toggle. FULL raises this window to maximum brightness,
   * and NONE hands control back to the system brightness setting.
   */
  private void toggleBrightness() {
    brightnessButton.setSelected(!brightnessButton.isSelected());
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    if (brightnessButton.isSelected()) {
      layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    } else {
      layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    }
    window.setAttributes(layoutParams);
  }

  /**
   * Converts the HTML description of the ticket at index to plain text. index must lie within
   * ticketDetails.
   */
  private void showDescription(int index) {
    subtitleView.setText(HtmlTextFormatter
        .toPlainText(ticketDetails.get(index).performanceDescription2));
  }
}
