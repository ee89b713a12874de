/*
 * Loads remote images into ImageViews through two libraries. GIF URLs and loadGlideImage go
 * through Glide; other URLs go through Picasso after UrlConverter.convert. The callback path runs
 * from loadWithCallback to loadImageWithCallback to loadImageInternal. It uses a lazily built
 * Picasso instance with a 5-second connect timeout and a transformation that shrinks wide bitmaps
 * to the screen width minus 104 dp. Failed loads on the callback and Glide-listener paths hide the
 * ImageView, and the Glide listener shows it again on success.
 */
package com.mivatra.main.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.concurrent.TimeUnit;

import net.UrlConverter;
import okhttp3.OkHttpClient;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {
    /**
     * Built on the first loadImageInternal call and then reused. loadImage uses the global
     * Picasso.get() instance instead, so the two paths do not share this client.
     */
    private static Picasso picasso;

    /**
     * The activity is captured so that the display width is read at transform time, once for each
     * bitmap.
     */
    private static Transformation createWidthLimitTransformation(Activity activity) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (source.getWidth() == 0) {
                    return source;
                }

                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Example: if the screen is 1080 px wide and 104 dp converts to 312 px, the target
                // width is 768.
                int desiredWidth = metrics.widthPixels - DisplayUtils.dpToPx(104.0F);
                //do nothing if smaller
                if (source.getWidth() < desiredWidth) {
                    return source;
                }
                //scale down to desired width
                int desiredHeight = (int) (desiredWidth
                        * ((double) source.getHeight() / (double) source.getWidth()));
                // Covers very wide, short images whose scaled height truncates to 0, since
                // createScaledBitmap rejects zero sizes.
                if (desiredHeight == 0 || desiredWidth == 0) {
                    return source;
                }
                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                // Picasso expects a transformation to recycle its input when it returns a
                // different bitmap, and not when it returns the same one.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso adds this key to the cache key of the transformed image; the key does
                // not change with the target width.
                return "transformation desiredWidth";
            }
        };
    }

    /**
     * GIFs are sized to the screen width in both dimensions through override(size). The extension
     * check ignores case, and a null url skips the GIF branch and goes to Picasso.
     */
    public static void loadImage(ImageView imageView, String url) {
        if (url != null && url.toLowerCase().endsWith(".gif")) {
            DisplayMetrics displayMetrics = imageView.getResources().getDisplayMetrics();
            int size = displayMetrics.widthPixels;
            Glide.with(imageView)
                    .asGif()
                    .override(size)
                    .load(url)
                    .into(imageView);
        } else {
            Picasso.get()
                    .load(UrlConverter.convert(url))
                    .into(imageView);
        }
    }

    /**
     * On failure the callback runs first and the view is hidden afterwards, so the view ends up
     * hidden even if the callback shows it.
     */
    private static void loadImageInternal(String url, ImageView imageView,
                                          Transformation transformation, ImageLoadCallback callback) {
        // The first call builds one client and Picasso instance, used instead of Picasso.get().
        if (picasso == null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .build();
            OkHttp3Downloader downloader = new OkHttp3Downloader(client);
            picasso = new Picasso.Builder(imageView.getContext().getApplicationContext())
                    .downloader(downloader)
                    .build();
        }
        picasso
                .load(UrlConverter.convert(url))
                .transform(transformation)
                .into(imageView, new Callback() {
                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError();
                        }
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess2();
                        }
                    }
                });
    }

    /**
     * A new transformation tied to the given activity is created on each call.
     */
    public static void loadImageWithCallback(Activity activity, ImageView imageView, String url,
                                             ImageLoadCallback callback) {
        ImageLoader.loadImageInternal(url, imageView,
                ImageLoader.createWidthLimitTransformation(activity), callback);
    }

    /** loadImageWithCallback for callers that only act on a failed load. */
    public static void loadWithCallback(Activity activity, ImageView imageView, String url, Runnable onError) {
        // Successful loads are ignored. onError is run without a null check, so callers must pass
        // one.
        loadImageWithCallback(activity, imageView, url, new ImageLoadCallback() {
            @Override
            public void onError() {
                onError.run();
            }

            @Override
            public void onSuccess2() {
            }
        });
    }

    /**
     * Both listener methods return false, so Glide still puts the loaded or error drawable into
     * the view; changing visibility is the only extra effect.
     */
    public static void loadGlideImage(Context context, ImageView imageView, String url) {
        Glide
                .with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setVisibility(View.GONE);
                        return false;   // false means let Glide use the ImageView
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        return false;   // false means let Glide use the ImageView
                    }

                })
                .into(imageView);
    }

    /**
     * Callback for loadImageInternal: Picasso's Callback calls onError when a load fails and
     * onSuccess2 when it succeeds.
     */
    public interface ImageLoadCallback {
        void onError();

        void onSuccess2();
    }
}
