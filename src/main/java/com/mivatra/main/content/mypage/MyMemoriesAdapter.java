/*
 * Binds ticket cards into a RecyclerView, optionally followed by a single loading-footer row. The
 * activity replaces or appends the public tickets list and toggles showFooter, then notifies the
 * adapter. The item count and view type are derived from those two fields, so the footer is always
 * the position just past the last ticket. Tapping a card passes its layout view to the listener;
 * the detail button opens the game's schedule page.
 */
package com.mivatra.main.content.mypage;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;
import com.mivatra.main.content.view.AutoSizeTextView;
import com.mivatra.main.model.ticket.TicketInfo;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DateFormats;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.Team;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyMemoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null list gives an item count of 0 whether or not showFooter is set.
     */
    public List<TicketInfo> tickets;
    /**
     * When true, one extra row of view type 1 follows the tickets.
     */
    boolean showFooter;
    private final OnItemClickListener listener;
    private final Activity activity;

    public MyMemoriesAdapter(Activity activity, OnItemClickListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    private void onItemClick(RecyclerView.ViewHolder holder, View clicked) {
        // The listener receives the card's layout view rather than the whole row. The cast holds
        // because click listeners are attached only to TicketViewHolder rows.
        listener.onClick(((TicketViewHolder) holder).itemLayout);
    }

    public interface OnItemClickListener {
        void onClick(View view);
    }

    @Override
    public int getItemCount() {
        if (tickets != null) {
            return (showFooter ? tickets.size() + 1 : tickets.size());
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size - 1 are ticket rows (type 0); position size is the footer (type 1).
        // For example, 10 tickets with the footer give 11 items, and position 10 is type 1.
        return position < tickets.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding beyond inflating the layout.
        if (holder instanceof TicketViewHolder) {
            TicketInfo ticket = tickets.get(position);
            TicketViewHolder ticketHolder = (TicketViewHolder) holder;
            ticketHolder.bind(activity, ticket);
            ticketHolder.itemLayout.setOnClickListener(v -> onItemClick(holder, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // 티켓 데이터
            return new TicketViewHolder(parent);
        } else {
            // 다음 페이지 로딩 표시
            return new FooterViewHolder(parent);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, parent, false));
        }
    }

    static class TicketViewHolder extends RecyclerView.ViewHolder {
        private final View itemLayout;
        private final TextView dateText;
        private final TextView monthDayText;
        private final TextView homeScoreText;
        private final TextView visitorScoreText;
        private final ImageView homeLogo;
        private final ImageView visitorLogo;
        private final AutoSizeTextView productNameText;
        private final AutoSizeTextView gateNameText;
        private final AutoSizeTextView seatNameText;
        private final ImageView photoImage;
        private final TextView detailButton;

        TicketViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ticket, parent, false));
            itemLayout = itemView.findViewById(R.id.itemLayout);
            dateText = itemView.findViewById(R.id.dateText);
            monthDayText = itemView.findViewById(R.id.monthDayText);
            homeScoreText = itemView.findViewById(R.id.homeScoreText);
            visitorScoreText = itemView.findViewById(R.id.visitorScoreText);
            homeLogo = itemView.findViewById(R.id.homeTeamLogo);
            visitorLogo = itemView.findViewById(R.id.visitorTeamLogo);
            productNameText = itemView.findViewById(R.id.productName);
            gateNameText = itemView.findViewById(R.id.gateName);
            seatNameText = itemView.findViewById(R.id.seatName);
            photoImage = itemView.findViewById(R.id.photoImage);
            detailButton = itemView.findViewById(R.id.detailButton);
        }

        private static void navigateToGame(Activity activity, TicketInfo ticketInfo, View clicked) {
            // The page is chosen by the game id from the ticket's GameResult.
            ContentNavigator.getInstance().startContentWithTitle(activity, R.string.schedule,
                    ApiEndpoints.getSchedule2021Url(ticketInfo.getGameResult().getid()), activity.getString(R.string.action_schedule));
        }

        void bind(Activity activity, TicketInfo ticketInfo) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The card height follows the screen width, not the parent's measured width.
            int viewWidth = displayMetrics.widthPixels - DisplayUtils.dpToPx(16.0F);

            // 폭에 1.85 비율을 적용하여 레이아웃 높이를 계산
            int viewHeight = (int) (viewWidth / 1.85);
            // The height is written into the existing layout params without a requestLayout call.
            itemLayout.getLayoutParams().height = viewHeight;

            // 요일 가져오기
            dateText.setText(DateFormats.formatDateEnglish(ticketInfo.getTicketItem().startDate, "EEEE"));

            String year = DateFormats.formatDateEnglish(ticketInfo.getTicketItem().startDate, "-yyyy-");
            String monthDay = DateFormats.formatDateEnglish(ticketInfo.getTicketItem().startDate, "MMM d");
            // The date is shown on two lines: month and day, then the year wrapped in dashes.
            monthDayText.setText(monthDay + "\n" + year);

            // 사진 로딩
            String day = DateFormats.formatDateEnglish(ticketInfo.getTicketItem().startDate, "yyyyMMdd");
            String photoUrl = ApiEndpoints.getTicketImageUrl(day);
            // Both the placeholder and the error image are the same default background, so a
            // missing image looks like one that is still loading.
            Picasso.get().load(photoUrl).fit().placeholder(R.drawable.default_ticket_bg).error(R.drawable.default_ticket_bg).into(photoImage);

            // A result of exactly "1" selects the win styling; every other value, including null,
            // selects the lose styling.
            if ("1".equals(ticketInfo.getGameResult().getResult())) {
                itemLayout.setBackgroundResource(R.drawable.ticket_win_bg);
                dateText.setTextColor(activity.getColor(R.color.text_light));
                monthDayText.setTextColor(activity.getColor(R.color.text_light));
            } else {
                itemLayout.setBackgroundResource(R.drawable.ticket_lose_bg);
                dateText.setTextColor(activity.getColor(R.color.company_color));
                monthDayText.setTextColor(activity.getColor(R.color.company_color));
            }
            Team.setTeamLogo(homeLogo, ticketInfo.getGameResult().getHomeTeamID());
            Team.setTeamLogo(visitorLogo, ticketInfo.getGameResult().getVisitorTeamID());
            // An empty score is replaced by two spaces rather than an empty string.
            homeScoreText.setText(TextUtils.isEmpty(ticketInfo.getGameResult().getHomeScore()) ? "  " :
                    ticketInfo.getGameResult().getHomeScore());
            visitorScoreText.setText(TextUtils.isEmpty(ticketInfo.getGameResult().getVisitorScore()) ? "  " :
                    ticketInfo.getGameResult().getVisitorScore());

            // Empty or null detail fields become "" so setText never receives null.
            String productItemName = TextUtils.isEmpty(ticketInfo.getTicketDetail().productItemName) ? "" :
                    ticketInfo.getTicketDetail().productItemName;
            String gateName = TextUtils.isEmpty(ticketInfo.getTicketDetail().gateName) ? "" :
                    ticketInfo.getTicketDetail().gateName;
            String seatName = TextUtils.isEmpty(ticketInfo.getTicketDetail().seatName) ? "" :
                    ticketInfo.getTicketDetail().seatName;

            // The product name may wrap to two lines; the gate and seat names are limited to one.
            productNameText.setMaxLine(2);
            productNameText.setText(productItemName);
            gateNameText.setMaxLine(1);
            gateNameText.setText(gateName);
            seatNameText.setMaxLine(1);
            seatNameText.setText(seatName);

            detailButton.setOnClickListener(clicked -> navigateToGame(activity, ticketInfo, clicked));
        }
    }
}
