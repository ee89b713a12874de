/*
 * Shows the players block of a home group in one of five phases: a placeholder before the start,
 * the announced pitcher, or a horizontal player list. showPhase, called after construction, shows
 * exactly one of the three inflated panels and binds data to it. In the announced phase the first
 * list item is the pitcher: tapping the name card opens the positions page and tapping the photo
 * opens that player's detail. The later phases share one PlayerAdapter-backed list.
 */
package com.mivatra.main.content.top.homeview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import transform.CornerTransform;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.content.top.homeadapter.PlayerAdapter;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DateUtils;
import com.mivatra.main.value.TrackActionType;
import com.bumptech.glide.Glide;

import java.util.List;

import feed.PlayerItem;

public class HomeInsertedPlayersView extends ConstraintLayout {

    private RecyclerView playerList;
    private ConstraintLayout emptyLayout;
    private ConstraintLayout announcedLayout;
    private ImageView pitcherImage;
    private CardView pitcherCard;
    private TextView pitcherName;

    public HomeInsertedPlayersView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public HomeInsertedPlayersView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeInsertedPlayersView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor inflates the same layout and caches its panels, so showPhase can run right
     * after construction.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.home_inserted_players_view, this);
        playerList = findViewById(R.id.player_list);
        emptyLayout = findViewById(R.id.empty_player_layout);
        announcedLayout = findViewById(R.id.announced_pitcher_layout);
        pitcherImage = findViewById(R.id.pre_announced_pitcher_name);
        pitcherCard = findViewById(R.id.pitcher_pic_card);
        pitcherName = findViewById(R.id.pitcher_text);
    }

    /**
     * A null phase is ignored. list must be non-null for every phase except BEFORE, which never
     * reads it; calling again replaces the adapter.
     */
    public void showPhase(List<PlayerItem> list, Phase phase) {
        if (phase == null) return;
        switch (phase) {
            case BEFORE:
                playerList.setVisibility(GONE);
                announcedLayout.setVisibility(GONE);
                emptyLayout.setVisibility(VISIBLE);
                break;
            case PRE_ANNOUNCED_STARTING_TO_ANNOUNCE:
                playerList.setVisibility(GONE);
                announcedLayout.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                // With an empty list the announced panel is still shown but nothing is bound to
                // its pitcher views.
                if (!list.isEmpty()) {
                    PlayerItem announcedPitcher = list.get(0);
                    if (announcedPitcher != null) {
                        String announcedPitcherName = announcedPitcher.getDisplayName();
                        if (announcedPitcherName != null && !announcedPitcherName.isEmpty()) {
                            pitcherCard.setVisibility(VISIBLE);
                            pitcherName.setText(announcedPitcherName);
                            pitcherCard.setOnClickListener(this::onPositionClicked);
                        } else {
                            // INVISIBLE rather than GONE keeps the card's space, so the
                            // surrounding layout does not shift when the name is missing.
                            pitcherCard.setVisibility(INVISIBLE);
                        }
                        String url = ApiEndpoints.getPlayerImageUrl(announcedPitcher.getImageKey());
                        Glide.with(pitcherImage).load(url).transform(new CornerTransform(DateUtils.getSystemDateString())).into(pitcherImage);
                        pitcherImage.setOnClickListener((v) -> onPitcherClicked(announcedPitcher, v));
                    }

                }
                break;
            case STARTING_ANNOUNCED:
            case IN_GAME:
            case AFTER_END:
                // STARTING_ANNOUNCED, IN_GAME and AFTER_END differ only in the phase handed to
                // PlayerAdapter.
                playerList.setVisibility(VISIBLE);
                announcedLayout.setVisibility(GONE);
                emptyLayout.setVisibility(GONE);
                PlayerAdapter adapter = new PlayerAdapter(list, phase);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                playerList.setLayoutManager(layoutManager);
                playerList.setAdapter(adapter);
                break;
        }
    }

    /**
     * Records the open event and resets the action type before navigating; any navigation failure,
     * including a context that is not a NewMainActivity, is swallowed.
     */
    private void onPositionClicked(View view) {
        AnalyticsUtil.getInstance().trackOpen(getContext(), TrackActionType.HomePlayerPosition.contentType);
        AnalyticsUtil.getInstance().resetActionType();
        try {
            ContentNavigator.getInstance().selectContent((NewMainActivity) getContext(), getContext().getString(R.string.title_update_information), "https://www.ballclub.example/app/positions/", "ポジション一覧");
        } catch (Exception e) {
        }
    }

    /**
     * The network-ready flag is set before navigating; the context must be an Activity for the
     * cast to succeed.
     */
    private void onPitcherClicked(PlayerItem player, View view) {
        String playerUrl = ApiEndpoints.getPlayerDetailUrl(player.getPlayerId());
        String playerTitle = getContext().getString(R.string.player_detail_title);

        MivaTraApplication.setNetworkReady(true);
        ContentNavigator.getInstance().selectContent((Activity) getContext(), getContext().getString(R.string.title_player), playerUrl, playerTitle);
    }

    /**
     * HomeGroupContainerView maps match status strings onto these values: BEFORE_START,
     * PRE_ANNOUNCED_PITCHER, STARTING_MEMBER, IN_GAME and AFTER_END.
     */
    public enum Phase {
        BEFORE,
        PRE_ANNOUNCED_STARTING_TO_ANNOUNCE,
        STARTING_ANNOUNCED,
        IN_GAME,
        AFTER_END
    }
}
