/*
 * Read-only JSON model of a titled section that has a detail link, a selector and the playlists
 * under the contents key, mapped by Gson annotations and exposed through getters with no setters.
 */
package feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistSection {

    @SerializedName("title")
    private String title;

    @SerializedName("detail_link")
    private String detailLink;

    @SerializedName("selector")
    private String selector;

    @SerializedName("contents")
    private List<Playlist> contents;

    public List<Playlist> getContents() {
        return contents;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public String getSelector() {
        return selector;
    }

    public String getTitle() {
        return title;
    }
}
