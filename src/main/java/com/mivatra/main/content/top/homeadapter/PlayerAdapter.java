/*
 * Binds player entries into cards. Each card loads the player's image through Glide from a URL
 * built from the image key. It shows batting-order and role labels when they have values. Tapping
 * the card opens a fixed positions page through the content navigator. Tapping the image opens the
 * player's detail URL, built from the player id. The phase given to the constructor only affects
 * the colour of the batting-order text.
 */
package com.mivatra.main.content.top.homeadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import transform.CornerTransform;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.databinding.ViewHomeItemPlayerBinding;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.content.top.homeview.HomeInsertedPlayersView;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DateUtils;
import com.mivatra.main.value.TrackActionType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import feed.PlayerItem;

import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {

    List<PlayerItem> players;
    /**
     * Fixed at construction; it is read on each bind only to choose the batting-order text colour.
     */
    private HomeInsertedPlayersView.Phase phase;

    public PlayerAdapter(List<PlayerItem> playersItem, HomeInsertedPlayersView.Phase phase) {
        players = playersItem;
        this.phase = phase;
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerAdapter.PlayerViewHolder holder, int position) {
        holder.bindPlayer(players.get(position));
    }

    @NonNull
    @Override
    public PlayerAdapter.PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHomeItemPlayerBinding binding = ViewHomeItemPlayerBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );
        return new PlayerViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return players != null ? players.size() : 0;
    }

    class PlayerViewHolder extends RecyclerView.ViewHolder {

        private ViewHomeItemPlayerBinding binding;

        public PlayerViewHolder(ViewHomeItemPlayerBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        private void onPositionClicked(View view) {
            // The open is tracked and the stored action type is reset before navigating.
            AnalyticsUtil.getInstance().trackOpen(itemView.getContext(), TrackActionType.HomePlayerPosition.contentType);

            AnalyticsUtil.getInstance().resetActionType();
            try {
                // The context is cast to NewMainActivity; any exception, including a failed cast,
                // is caught and ignored, so the tap then does nothing.
                ContentNavigator.getInstance().selectContent(
                        (NewMainActivity) itemView.getContext(),
                        itemView.getContext().getString(R.string.button_content_title_home_player_position),
                        "https://www.baseball-team.example/app/positions/",
                        "ポジション一覧"
                );
            } catch (Exception e) {
            }
        }

        private void onPlayerClicked(PlayerItem player, View view) {
            String url = ApiEndpoints.getPlayerDetailUrl(player.getPlayerId());

            // The network-ready flag is set before navigating, as the game-info pages do for
            // native links.
            MivaTraApplication.setNetworkReady(true);

            ContentNavigator.getInstance().selectContent(
                    ((Activity) itemView.getContext()),
                    itemView.getContext().getString(R.string.button_content_title_home_player),
                    url,
                    itemView.getContext().getString(R.string.button_content_title_empty)
            );
        }

        void bindPlayer(PlayerItem player) {

            String playerImageUrl = ApiEndpoints.getPlayerImageUrl(player.getImageKey());

            ((RequestBuilder<?>) Glide.with(binding.imageView)
                    .load(playerImageUrl)
                    .transform(
                            new CornerTransform(DateUtils.getSystemDateString()
                            )))
                    .into(binding.imageView);

            // A null or zero batting order hides the label with INVISIBLE, so it still takes its
            // space; an order of 3 shows as "3番".
            if (player.getBattingOrder() == null || player.getBattingOrder() == 0) {
                binding.primaryText.setVisibility(View.INVISIBLE);
            } else {
                binding.primaryText.setVisibility(View.VISIBLE);
                binding.primaryText.setText(player.getBattingOrder() + "番");

                // The text is white only in the AFTER_END phase with the agreement accepted, and
                // black in every other case.
                if ((phase == HomeInsertedPlayersView.Phase.AFTER_END) && MivaTraApplication.isAgreementAccepted()) {
                    binding.primaryText.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    binding.primaryText.setTextColor(Color.parseColor("#000000"));
                }
            }

            // Set on each bind, so a recycled holder always opens the same positions page whatever
            // player it now shows.
            binding.cardView.setOnClickListener(this::onPositionClicked);

            // A null or empty role hides the whole secondary frame with INVISIBLE, keeping its
            // space in the layout.
            if ((player.getRole() == null) || player.getRole().isEmpty()) {
                this.itemView.findViewById(R.id.secondary_container_frame).setVisibility(View.INVISIBLE);
            } else {
                this.itemView.findViewById(R.id.secondary_container_frame).setVisibility(View.VISIBLE);
                binding.secondaryText.setText(player.getRole());

                // Two specific role strings get a dark red colour; any other role uses the grey
                // text colour resource.
                if ("代打".equals(player.getRole()) || "代走".equals(player.getRole())) {
                    binding.secondaryText.setTextColor(Color.parseColor("#85010F"));
                } else {
                    binding.secondaryText.setTextColor(itemView.getContext().getColor(R.color.text_grey));
                }

            }

            // The lambda captures this bind's player, so a recycled holder opens the detail page
            // of the player it currently shows.
            binding.imageView.setOnClickListener(view -> onPlayerClicked(player, view));

        }
    }
}
