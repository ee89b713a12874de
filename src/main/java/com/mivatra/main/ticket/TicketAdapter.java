/*
 * Feeds a RecyclerView with ticket rows, followed by an optional footer row. View type 0 is a
 * ticket row bound through TicketViewHolder, and type 1 is the footer. getItemCount adds one
 * position for the footer when showFooter is set, and any position at or past the end of items
 * maps to the footer. items and showFooter are package fields set by other code. Each bound ticket
 * row forwards clicks to the listener given in the constructor.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;
import com.mivatra.main.model.ticket.TicketItem;
import com.mivatra.main.util.DateFormats;
import com.mivatra.main.util.Team;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * TicketItem list adapter.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final OnTicketClickListener listener;
  /**
   * When this is true and items is non-null, one extra position follows the tickets. For example,
   * 3 items give a count of 4, and position 3 is the footer.
   */
  boolean showFooter;
  /**
   * Null counts as empty: getItemCount then returns 0, so getItemViewType and onBindViewHolder,
   * which read items without a check, are not reached.
   */
  List<TicketItem> items;

  /**
   * Constructs an adapter.
   */
  public TicketAdapter(@NonNull OnTicketClickListener listener) {
    this.listener = listener;
  }

  /**
   * The view argument is ignored; only the item goes to the listener.
   */
  private void onItemClicked(TicketItem item, View view) {
    listener.onTicketClicked(item);
  }

  @Override
  public int getItemCount() {
    return items != null ? (showFooter ? items.size() + 1 : items.size()) : 0;
  }

  @Override
  public int getItemViewType(int position) {
    return position < items.size() ? 0 : 1;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Footer rows carry no data to bind.
    if (holder.getItemViewType() == 0) {
      TicketItem item = items.get(position);
      ((TicketViewHolder) holder).bind(item);
      // A fresh click listener is set on each bind, so a recycled row reports the item it
      // currently shows.
      holder.itemView.setOnClickListener((view) -> onItemClicked(item, view));
    }
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Any viewType other than 0 produces a footer holder.
    return viewType == 0 ? new TicketViewHolder(parent) :  new FooterViewHolder(parent);
  }

  /**
   * The View Holder to display ticket information.
   */
  static class TicketViewHolder extends RecyclerView.ViewHolder {

    /**
     * These field initializers run after the super constructor has set itemView, so each lookup
     * searches the inflated item_ticket layout.
     */
    TextView subtitleView = itemView.findViewById(R.id.performanceSubtitleTextView);
    ImageView homeTeamLogo = itemView.findViewById(R.id.homeTeamLogoImageView);
    ImageView visitorTeamLogo = itemView.findViewById(R.id.visitorTeamLogoImageView);
    Group detailsGroup = itemView.findViewById(R.id.teamsGroup);
    ImageView eventIconView = itemView.findViewById(R.id.eventIconImageView);
    TextView countView = itemView.findViewById(R.id.countTextView);
    TextView timeView = itemView.findViewById(R.id.startDateTextView);
    TextView teamView = itemView.findViewById(R.id.startTextView);
    TextView openDateView = itemView.findViewById(R.id.openDateTextView);
    TextView yearMonthView = itemView.findViewById(R.id.dateTextView);
    TextView dayView = itemView.findViewById(R.id.dayTextView);
    TextView weekdayView = itemView.findViewById(R.id.weekTextView);
    TextView statusView = itemView.findViewById(R.id.unmappedLabelTextView);

    /**
     * Create an instance.
     *
     * @param parent parent layout
     */
    TicketViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false));
    }

    void bind(TicketItem item) {
      subtitleView.setText(item.performanceSubtitle);
      // Event tickets show an optional icon in place of the two team logos, and the team label
      // text differs between the two branches.
      if (item.isEventTicket()) {
        // The icon is hidden before loading, so a recycled row does not show the previous icon. It
        // becomes visible only when Picasso succeeds, and stays hidden on error or when eventIcon
        // is null.
        eventIconView.setVisibility(View.GONE);
        if (item.eventIcon != null) {
          Picasso.get().load(item.eventIcon).into(eventIconView, new Callback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess() {
              eventIconView.setVisibility(View.VISIBLE);
            }
          });
        }
        detailsGroup.setVisibility(View.GONE);
        teamView.setText(R.string.ticket_team_home);
      } else {
        detailsGroup.setVisibility(View.VISIBLE);
        Team.setTeamLogo(homeTeamLogo, item.homeTeamId);
        Team.setTeamLogo(visitorTeamLogo, item.visitorTeamId);
        eventIconView.setVisibility(View.GONE);
        teamView.setText(R.string.ticket_team_away);
      }

      Context context = itemView.getContext();
      countView.setText(context.getString(R.string.ticket_count_format, item.count));

      // One formatter serves both the start time and the open time, giving hours and minutes in
      // 24-hour form.
      SimpleDateFormat timeFormat = DateFormats.createJapaneseFormat("HH:mm");
      timeView.setText(timeFormat.format(item.startDate));
      openDateView.setText(DateFormats.formatWith(item.openDate, timeFormat));

      // The start date is split across three views: year.month, day of month, and weekday in
      // parentheses.
      yearMonthView.setText(DateFormats.formatDate(item.startDate, "yyyy.MM"));
      dayView.setText(DateFormats.formatDate(item.startDate, "dd"));
      weekdayView.setText(DateFormats.formatDate(item.startDate, "(E)"));

      // The status label is hidden on every bind.
      statusView.setVisibility(View.GONE);
    }
  }

  /**
   * The View Holder for ticket footer.
   */
  static class FooterViewHolder extends RecyclerView.ViewHolder {

    /**
     * The footer has no bound data; only its layout is inflated.
     */
    FooterViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_footer,
          parent, false));
    }
  }

  /**
   * Event listener to handle ticket item click event.
   */
  public interface OnTicketClickListener {

    /**
     * Called when a ticket item is clicked.
     *
     * @param item ticket item whose click event triggered the callback
     */
    void onTicketClicked(TicketItem item);
  }
}
