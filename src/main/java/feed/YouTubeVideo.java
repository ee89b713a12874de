/*
 * Video model filled from an org.json object. parseJson reads the id, title and publish time and
 * rebuilds the thumbnail list, while getWatchUrl appends the parsed id to the watch URL prefix.
 * Only parseJson creates the inner Thumbnail objects and sets their fields.
 */
package feed;

import androidx.annotation.NonNull;

import com.mivatra.main.model.ForJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideo extends ForJsonObject {

    String videoId;
    String title;
    String publishedAt;
    List<Thumbnail> thumbnails;


    public YouTubeVideo() {
        thumbnails = new ArrayList<>();
    }

    // Getter
    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    public String getTitle() {
        return title;
    }

    public String getWatchUrl() {
        return "https://www.youtube.com/watch?v="+videoId;
    }

    public YouTubeVideo parseJson(final JSONObject object) {
        videoId = getString(object, "videoId");
        title = getString(object, "title");
        publishedAt = getString(object, "videoPublishedAt");

        // Cleared first so that re-parsing replaces the list instead of growing it.
        thumbnails.clear();
        try {
            // getJSONObject throws JSONException when a key is missing, which ends the loop. If
            // high is absent the list keeps default and medium; if thumbnails itself is absent the
            // list stays empty.
            JSONObject obj = object.getJSONObject("thumbnails");
            for (String quality : new String[]{"default", "medium", "high"}) {
                JSONObject thumbnailObj = obj.getJSONObject(quality);
                Thumbnail thumbnail = new Thumbnail();
                thumbnail.quality = quality;
                // optString and optInt fall back to an empty string and zero when a key is
                // missing.
                thumbnail.url = thumbnailObj.optString("url");
                thumbnail.width = thumbnailObj.optInt("width");
                thumbnail.height = thumbnailObj.optInt("height");

                thumbnails.add(thumbnail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "YouTube{" +
                "videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", videoPublishedAt='" + publishedAt + '\'' +
                ", thumbnails=" + thumbnails +
                '}';
    }

    public class Thumbnail {
        String quality;
        String url;
        int width;
        int height;

        public String getQuality() {
            return quality;
        }

        public String getUrl() {
            return url;
        }
    }
}
