package feed;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the inserted-players array (ApiEndpoints.getInsertedPlayersUrl), read with Gson.
 * battingOrder is null or 0 for players outside the batting order.
 */
public class PlayerItem {

    @SerializedName("player_id")
    private String playerId;

    @SerializedName("image_key")
    private String imageKey;

    @SerializedName("batting_order")
    private Integer battingOrder;

    @SerializedName("role")
    private String role;

    @SerializedName("display_name")
    private String displayName;

    public String getPlayerId() {
        return playerId;
    }

    public String getImageKey() {
        return imageKey;
    }

    public Integer getBattingOrder() {
        return battingOrder;
    }

    public String getRole() {
        return role;
    }

    public String getDisplayName() {
        return displayName;
    }
}
