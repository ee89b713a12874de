/*
 * Video entry model that fills itself from an org.json object. parseJson copies the scalar fields
 * through inherited lookup helpers, rebuilds the group and player id lists, and returns the same
 * instance, so a call like new VideoEntry().parseJson(obj) yields the filled entry. The getters
 * expose only the title, links and selector, while toString prints the remaining fields for
 * logging.
 */
package feed;

import androidx.annotation.NonNull;

import com.mivatra.main.model.ForJsonObject;
import com.mivatra.main.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEntry extends ForJsonObject {

    String videoId;

    String title;
    String detailLink;
    String thumbnailLink;

    Boolean isPublic;
    String selector;
    String dataSource;

    String createdAt;
    String updatedAt;

    List<String> groupIds;
    List<String> playerIds;

    /**
     * Both lists are created once here and are only cleared and refilled by parseJson, so they
     * stay non-null for the object's life.
     */
    public VideoEntry() {
        groupIds = new ArrayList<>();
        playerIds = new ArrayList<>();
    }

    // Getters
    public String getDetailLink() {
        return detailLink;
    }

    public String getSelector() {
        return selector;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getTitle() {
        return title;
    }

    public VideoEntry parseJson(final JSONObject object) {
        videoId = getString(object, "id");
        title = getString(object, "title");
        detailLink = getString(object, "detail_link");
        thumbnailLink = getString(object, "thumbnail_link");
        isPublic = getBoolean(object, "is_public");
        selector = getString(object, "selector");
        dataSource = getString(object, "data_source");
        createdAt = getString(object, "created_at");
        updatedAt = getString(object, "updated_at");

        // Clearing first makes a second parse of the same instance replace the ids rather than
        // append to them.
        groupIds.clear();
        JSONArray array = getArray(object, "group_ids");
        // The null check sits in the loop condition, so a missing group_ids array leaves the list
        // empty and parsing still goes on to player_ids.
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                groupIds.add(array.getString(i));
            } catch (Exception e) {
                LogUtil.logDebugWithTag("API Error", "Error occurs");
                e.printStackTrace();
            }
        }

        playerIds.clear();
        array = getArray(object, "player_ids");
        // With no player_ids array, the method returns with playerIds left empty after the clear
        // above.
        if(array == null) {
            return this;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                playerIds.add(array.getString(i));
            } catch (Exception e) {
                LogUtil.logDebugWithTag("API Error", "Error occurs");
                e.printStackTrace();
            }
        }

        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "TikTok{" +
                "id='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", detailLink='" + detailLink + '\'' +
                ", thumbnailLink='" + thumbnailLink + '\'' +
                ", isPublic=" + isPublic +
                ", dataSource='" + dataSource + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", groupIds=" + groupIds +
                ", playerIds=" + playerIds +
                '}';
    }
}
