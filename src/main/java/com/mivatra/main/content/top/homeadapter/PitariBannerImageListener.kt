package com.mivatra.main.content.top.homeadapter

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

// Runs the adapter's click action once the banner image load has finished, whether it failed or not.
class PitariBannerImageListener(private val adapter: PitariBannerAdapter) : RequestListener<Drawable> {

    /**
     * Returning false leaves Glide to handle the failure itself, so its error drawable is still
     * shown. The listener only reacts to the failure.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
       adapter?.clickAction?.invoke()
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide put the image into the target as usual.
        adapter?.clickAction?.invoke()

        return false
    }
}
