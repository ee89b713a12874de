/*
 * Holds one playlist entry whose fields map through Gson SerializedName annotations to JSON keys
 * such as id, title and group_ids. The static create method builds an instance with only the
 * title, detail link and selector filled in through the setters. Every other field keeps its
 * default: null for the strings and the boolean, and empty lists for the group and player ids.
 */
package feed;

import com.mivatra.main.model.ForJsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Playlist extends ForJsonObject {

    @SerializedName("id")
    private String playlistId;

    @SerializedName("title")
    public String title;

    @SerializedName("thumbnail_link")
    public String thumbnailLink;

    @SerializedName("detail_link")
    public String detailLink;

    @SerializedName("is_public")
    private Boolean isPublic;

    @SerializedName("selector")
    private String selector;

    @SerializedName("data_source")
    private String dataSource;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Initialised here so that an instance built through create starts with empty id lists rather
     * than null ones.
     */
    @SerializedName("group_ids")
    private List<String> groupIds = new ArrayList<>();

    @SerializedName("player_ids")
    private List<String> playerIds = new ArrayList<>();

    // Method to create an instance of Playlist
    public static Playlist create(final String title, final String detailLink, final String selector) {
        final Playlist playlist = new Playlist();
        playlist.setTitle(title);
        playlist.setDetailLink(detailLink);
        playlist.setSelector(selector);

        return playlist;
    }

    // Getters
    public String getSelector() {
        return selector;
    }

    public String getTitle() {
        return title;
    }

    // Setters
    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
