package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.mivatra.main.util.DisplayUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of player images (8dp). The key given to the
 * constructor (the callers pass today's date) is part of the cache key, so a transformed image is
 * reused for that key only.
 */
public class CornerTransform extends BitmapTransformation {
    private static final String ID = "transform.CornerTransform";

    private final String key;

    public CornerTransform(String key) {
        this.key = key;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, DisplayUtils.dpToPx(8f));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && String.valueOf(key).equals(String.valueOf(((CornerTransform) o).key));
    }

    @Override
    public int hashCode() {
        return (ID + key).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + key).getBytes(Charset.forName("UTF-8")));
    }
}
