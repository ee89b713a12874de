/*
 * Shows each banner as a RecyclerView item: the holder loads the banner image with Glide and opens
 * the banner's page when the item is tapped. onCreateViewHolder inflates the item binding, and
 * onBindViewHolder hands the holder its banner together with extraClickAction from the
 * constructor. Two callbacks are kept apart: extraClickAction runs only on a tap, while
 * clickAction is run by PitariBannerImageListener each time an image load ends.
 */
package com.mivatra.main.content.top.homeadapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mivatra.MivaTraApplication
import com.mivatra.databinding.ViewHomeItemPitariBannerBinding
import com.mivatra.main.model.banner.Banner
import com.mivatra.main.navigation.ContentNavigator
import com.bumptech.glide.Glide

class PitariBannerAdapter (private val banners: List<Banner>,private val extraClickAction :(() -> Unit)?) : RecyclerView.Adapter<PitariBannerAdapter.PitariBannerHolder>() {

    /**
     * Set from outside after construction and read by PitariBannerImageListener, which runs it
     * when a load succeeds and when it fails.
     */
    var clickAction :(() -> Unit)? = null
    var activity :Activity ?= null
    inner class PitariBannerHolder(private val binding: ViewHomeItemPitariBannerBinding) : RecyclerView.ViewHolder(binding.root) {
        private var bannerImage: ImageView

        init {
            bannerImage = binding.bannerImage
        }

        fun bind(banner: Banner, clickAction: (() -> Unit)?) {


            try {
                // The listener returns false, so Glide still puts the image, or its error
                // drawable, into bannerImage.
                Glide.with(bannerImage).load(banner.imageUrl).listener(PitariBannerImageListener(this@PitariBannerAdapter)).into(bannerImage)
            } catch (e: Exception) {
                Log.e("Pitari Banner", "exception occurred:")
                e.printStackTrace()
            }

            // The listener is replaced on every bind, so a recycled view always opens the banner
            // it now shows.
            itemView.setOnClickListener { view -> handleClick(clickAction, banner, view) }
        }

        private fun handleClick(callback: (() -> Unit)?, banner: Banner, view: View) {
            // The steps run in this order: set the network-ready flag, run the optional tap
            // callback, then navigate with the banner's selector, URL and title.
            MivaTraApplication.setNetworkReady(true)

            if (callback != null) {
                callback.invoke()
            }

            val navigator = ContentNavigator.getInstance()
            navigator.selectContent(view.context as Activity, banner.selector, banner.pageUrl,banner.pageTitle)
        }
    }

    override fun onBindViewHolder(holder: PitariBannerHolder, position: Int) {
        // This passes the constructor's extraClickAction and not the mutable clickAction field.
        holder.bind(banners[position],extraClickAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PitariBannerHolder {
        val binding = ViewHomeItemPitariBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PitariBannerHolder(binding)
    }

    override fun getItemCount(): Int {
        return banners.size
    }
}
