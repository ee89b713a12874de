/*
 * Loads a URL into an ImageView. Names ending in .gif, in any case, go through Glide as animated
 * GIFs sized to the screen width, and everything else goes through Picasso.
 */
package com.mivatra.main.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.squareup.picasso.Picasso;

public class ImageViewUtil {
    public static void load(ImageView imageView, String imageUrl) {
        if (imageUrl != null && imageUrl.toLowerCase().endsWith(".gif")) {
            int displayWidth = imageView.getResources().getDisplayMetrics().widthPixels;
            RequestBuilder<GifDrawable> request = Glide.with(imageView).asGif().override(displayWidth);
            request.load(imageUrl).into(imageView);
        } else {
            // An empty URL is passed to Picasso as null.
            Picasso.get().load(com.google.android.gms.common.util.Strings.emptyToNull(imageUrl)).into(imageView);
        }
    }
}
