/*
 * Binds one TicketDetail onto an inflated ticket card. setTicket chooses between two layouts: an
 * event layout with a remotely loaded icon and no team details, and a matchup layout with team
 * logos and names split from the abbreviated title. It then fills the open time and a product and
 * gate line whose text sizes depend on whether the ticket is for parking.
 */
package com.mivatra.main.ticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.mivatra.main.R;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.util.DateFormats;
import com.mivatra.main.util.Strings;
import com.mivatra.main.util.Team;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TicketView extends FrameLayout {
    private final TextView venueView;
    private final TextView subtitleView;
    private final TextView subtitle2View;
    private final TextView openDateView;
    private final TextView startDateView;
    private final ImageView eventIconView;
    private final TextView homeTeamView;
    private final TextView visitorTeamView;
    private final ImageView homeTeamLogo;
    private final ImageView visitorTeamLogo;
    private final Group detailsGroup;
    private final TextView productView;
    private final TextView gateView;

    /**
     * Inflates the card layout into this frame and caches its child views once, for repeated
     * setTicket calls.
     */
    public TicketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.ticket_view, this);

        venueView = findViewById(R.id.venue_view);
        subtitleView = findViewById(R.id.subtitle_view);
        subtitle2View = findViewById(R.id.subtitle2_view);
        detailsGroup = findViewById(R.id.details_group);
        homeTeamLogo = findViewById(R.id.home_team_logo);
        visitorTeamLogo = findViewById(R.id.visitor_team_logo);
        visitorTeamView = findViewById(R.id.visitor_team_view);
        homeTeamView = findViewById(R.id.home_team_view);
        eventIconView = findViewById(R.id.event_icon_view);
        startDateView = findViewById(R.id.start_date_view);
        openDateView = findViewById(R.id.open_date_view);
        productView = findViewById(R.id.product_view);
        gateView = findViewById(R.id.gate_view);
    }

    @SuppressLint("SetTextI18n")
    public void setTicket(TicketDetail ticket) {
        venueView.setText(ticket.venueName);
        subtitleView.setText(ticket.performanceSubtitle);
        subtitle2View.setText(ticket.performanceSubtitle2);

        if (ticket.isEventTicket()) {
            // The icon stays hidden until Picasso reports a successful load, so a null or failing
            // icon leaves no empty space.
            eventIconView.setVisibility(View.GONE);
            if (ticket.eventIcon != null) {
                Picasso.get()
                        .load(ticket.eventIcon)
                        .into(eventIconView, new Callback() {
                            @Override
                            public void onSuccess() {
                                eventIconView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
            }

            detailsGroup.setVisibility(View.GONE);
            startDateView.setText(DateFormats.formatDate(ticket.startDate, getResources().getString(R.string.event_ticket_time_format)));
        } else {
            detailsGroup.setVisibility(View.VISIBLE);
            Team.setTeamLogo(homeTeamLogo, ticket.homeTeamId);
            Team.setTeamLogo(visitorTeamLogo, ticket.visitorTeamId);

            String abbreviatedTitle = ticket.performanceAbbreviatedTitle;
            if (abbreviatedTitle != null) {
                // split treats "vs" as a regular expression and keeps the surrounding spaces, so
                // "ABC vs XYZ" gives "ABC " and " XYZ". A title without "vs", or with "vs" inside
                // a team name, yields another part count and blanks both names.
                String[] teams = abbreviatedTitle.split("vs");
                if (teams.length == 2) {
                    homeTeamView.setText(teams[0]);
                    visitorTeamView.setText(teams[1]);
                } else {
                    homeTeamView.setText("");
                    visitorTeamView.setText("");
                }
            } else {
                homeTeamView.setText("");
                visitorTeamView.setText("");
            }
            // Cancelling any pending icon load stops a success callback from an earlier event
            // binding from showing the icon on a matchup card.
            Picasso.get().cancelRequest(eventIconView);
            eventIconView.setVisibility(View.GONE);
            startDateView.setText(DateFormats.formatDate(ticket.startDate, getResources().getString(R.string.matchup_ticket_time_format)));
        }

        // The open time uses the plain time format for every ticket type.
        openDateView.setText(DateFormats.formatDate(ticket.openDate, getResources().getString(R.string.time_format)));

        // Parking tickets show the gate name alone under a larger product name. Other tickets show
        // gate and seat at the larger size, with null parts turned into empty text.
        if (ticket.isParkingTicket()) {
            productView.setText(ticket.productItemName);
            productView.setTextSize(14);
            gateView.setText(ticket.gateName);
            gateView.setTextSize(12);
        } else {
            productView.setText(ticket.productItemName);
            productView.setTextSize(12);
            gateView.setText(Strings.nullToEmpty(ticket.gateName) + " " + Strings.nullToEmpty(ticket.seatName));
            gateView.setTextSize(14);
        }
    }
}
