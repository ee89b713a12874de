/*
 * Fetches a live-channel JSON document and turns it into a ChannelModel holding a priority channel
 * key, a poster image, a timestamp and one ChannelInfo per channel under the keys "ch1" and "ch2".
 * parse starts a JsonFetchTask and reports only through its callback: onLoaded with a fully built
 * model, or onFailed when the result is null or an expected field is missing or of the wrong type.
 * getInitialURL then chooses a stream URL. It prefers the priority channel when that channel is
 * live and falls back to another live channel, and ChannelInfo.pickRandomUrl chooses among that
 * channel's URLs.
 */
package jp.co.cyterix.movieplayer.webmov.bitm;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.util.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import jp.co.cyterix.movieplayer.webmov.videoplayer.JsonFetchTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelModel implements Serializable {

    public String priorityCh;

    public String posterImage;

    public long updateTimestamp;

    /**
     * parse fills this map with exactly the keys "ch1" and "ch2".
     */
    public HashMap<String, ChannelInfo> details = new HashMap<String, ChannelInfo>();

    public interface ParseCallback {

        public void onLoaded(ChannelModel model);
        public void onFailed(Exception ex);
    }

    /**
     * Returns at once, and the model arrives later through the callback. A null result gives
     * onFailed with a "parseError" exception. A JSONException from any getString, getBoolean,
     * getLong or getJSONArray lands in the catch, so onLoaded only ever receives a complete model.
     * An exception thrown inside callback.onLoaded is also caught and reported through onFailed.
     */
    public static void parse(final ParseCallback callback) {

        JsonFetchTask task = new JsonFetchTask(new JsonFetchTask.JsonFetchListener() {
            @Override
            public void onStart() {
                LogUtil.logInfo("parse pre execute");
            }

            @Override
            public void onProgress(int progressValue) {
                LogUtil.logInfo("parse progress update");
            }

            @Override
            public void onResult(JSONObject obj) {

                try {
                    if(obj != null) {

                        ChannelModel newModel = new ChannelModel();

                        // getString and getLong throw when a key is absent, so all three top-level
                        // fields are required.
                        newModel.priorityCh = obj.getString("priority_ch");
                        newModel.posterImage = obj.getString("poster_image");
                        newModel.updateTimestamp = obj.getLong("update_ts");

                        JSONObject ch1 = obj.getJSONObject("ch1");

                        ChannelInfo chinfo1 = new ChannelInfo();
                        chinfo1.channelKey = "ch1";
                        chinfo1.isLive =  ch1.getBoolean("is_live");
                        // The top_title value is stored three ways: cut at 29 chars, cut at 44
                        // chars, and whole. An empty title passes through both cuts unchanged.
                        chinfo1.narrowTitle = truncateTitleNarrow(ch1.getString("top_title"));
                        chinfo1.wideTitle = truncateTitleWide(ch1.getString("top_title"));
                        chinfo1.title = ch1.getString("top_title");
                        chinfo1.isLoop = ch1.getBoolean("is_loop_ch");

                        JSONArray ch1Array = ch1.getJSONArray("live_m3u8url");

                        // Each element is stored through toString, so a non-string entry becomes
                        // its text form. An empty array leaves urls empty.
                        for(int i=0; i<ch1Array.length(); i++) {
                            chinfo1.urls.add(ch1Array.get(i).toString());
                        }

                        JSONObject ch2 = obj.getJSONObject("ch2");

                        ChannelInfo chinfo2 = new ChannelInfo();
                        chinfo2.channelKey = "ch2";
                        chinfo2.isLive = ch2.getBoolean("is_live");
                        chinfo2.narrowTitle = truncateTitleNarrow(ch2.getString("top_title"));
                        chinfo2.wideTitle = truncateTitleWide(ch2.getString("top_title"));
                        chinfo2.title = ch2.getString("top_title");
                        chinfo2.isLoop = ch2.getBoolean("is_loop_ch");

                        JSONArray ch2Array = ch2.getJSONArray("live_m3u8url");

                        for(int i=0; i<ch2Array.length(); i++) {
                            chinfo2.urls.add(ch2Array.get(i).toString());
                        }

                        // Channels are added only after both have parsed, so a failure inside ch2
                        // discards ch1 as well.
                        newModel.details.put("ch1", chinfo1);
                        newModel.details.put("ch2", chinfo2);

                        callback.onLoaded(newModel);
                    }
                    else {
                        Exception ex = new Exception("parseError");

                        callback.onFailed(ex);
                    }
                }
                catch (Exception ex) {
                    callback.onFailed(ex);
                }
            }

            @Override
            public void cancel() {
                LogUtil.logInfo("parse cancel");
            }

            // Titles longer than 44 chars are cut, so a 50-char title becomes its first 44 chars
            // plus an ellipsis. Titles of 44 chars or fewer pass through unchanged.
            protected String truncateTitleWide(String src) {
                if(src.length() > 44) {
                    return src.substring(0, 44) + "\u2026";
                }
                else {
                    return src;
                }
            }

            // Works like the wide form but with a 29-char limit, so a 40-char title becomes its
            // first 29 chars plus an ellipsis.
            protected String truncateTitleNarrow(String src) {
                if(src.length() > 29) {
                    return src.substring(0, 29) + "\u2026";
                }
                else {
                    return src;
                }
            }
        });

        task.parseAsObject = true;
        // The live_info_base_url resource is concatenated directly with "movies/info/livech.json",
        // so the resource value must supply any separating slash.
        task.execute(MivaTraApplication.getAppContext().getString(R.string.live_info_base_url)
                + "movies/info/livech.json");
    }


    /**
     * Returns a random URL of the priority channel when that key exists and the channel is live.
     * Otherwise it returns one from the first live channel met in HashMap iteration order, which
     * is unspecified. It returns null when no channel is live, including an empty map or a
     * priorityCh that matches no key.
     */
    public String getInitialURL() {
        String result = null;

        if(details.containsKey(priorityCh)) {
            if(details.get(priorityCh).isLive) {

                return details.get(priorityCh).pickRandomUrl();
            }
        }

        for(String key : details.keySet()) {
            if( details.get(key).isLive) {
                result = details.get(key).pickRandomUrl();
                break;
            }
        }

        return result;
    }

    public static class ChannelInfo implements Serializable {

        public String channelKey;

        public String wideTitle;
        public String narrowTitle;
        public String title;

        public boolean isLive;
        public boolean isLoop;

        public Vector<String> urls = new Vector<String>();

        /**
         * Math.random is in [0,1), so the index ranges from 0 to size-1; with 3 URLs, 0.7 gives
         * (int)2.1 = 2. With no URLs, get(0) throws ArrayIndexOutOfBoundsException.
         */
        public String pickRandomUrl() {
            int randomIndex = (int)(Math.random()*urls.size());
            return urls.get(randomIndex);
        }
    }
}
