package net;

import com.google.android.gms.common.util.Strings;

/**
 * Prepares an image URL for Picasso, which rejects an empty path but accepts null (it then shows
 * no image). The GIF path of ImageLoader does not go through here.
 */
public class UrlConverter {
    public static String convert(String url) {
        return Strings.emptyToNull(url);
    }
}
