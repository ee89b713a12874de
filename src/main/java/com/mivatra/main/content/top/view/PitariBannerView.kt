/*
 * Shows a horizontally swiping banner carousel with an indicator and moves it to the next page
 * every four seconds. The constructor registers a lifecycle observer, then builds the pager.
 * Pausing cancels the timer and resuming restarts it, while attaching or detaching the view adds
 * or removes the observer. Every page change, whether from a user swipe or the timer, cancels the
 * timer, updates the indicator and schedules a fresh timer, so the countdown restarts from the
 * latest change. The context must be an Activity, or construction fails with a cast exception.
 */
package com.mivatra.main.content.top.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

import com.mivatra.main.R
import com.mivatra.main.content.top.homeadapter.PitariBannerAdapter
import com.mivatra.main.model.banner.Banner

import java.util.Timer
import java.util.TimerTask

class PitariBannerView(
        context: Context,
        private val banners: List<Banner>?,
        extraClickAction: (() -> Unit)?
) : LinearLayout(context), LifecycleObserver {
    /**
     * バナーを表示するViewPager2
     */
    private lateinit var viewPager: ViewPager2

    /**
     * バナーのインジケータ
     */
    private lateinit var indicator: HomeViewPagerIndicator

    private lateinit var activity: Activity
    private var autoSwipeTimer: Timer? = null
    private var lifecycleObserver: LifecycleEventObserver? = null

    init {
        // The cast throws if the context is not an Activity; the adapter and the timer task both
        // depend on it being one.
        activity = context as Activity
        // 画面の一時停止で自動スワイプを止め、再開で再び始める
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(LifecycleEventObserver{_,
                                                                 event ->
                run {
                    when (event) {
                        Lifecycle.Event.ON_PAUSE -> {
                            this.autoSwipeTimer?.cancel()
                        }
                        Lifecycle.Event.ON_RESUME -> {
                            // Restarts rotation only when a banner list exists; setAutoSwipeAction
                            // itself ignores counts of one or less.
                            banners?.let { setAutoSwipeAction(it.size) }
                        }
                        else -> {
                        }
                    }
                }
            }.also { lifecycleObserver = it })
        }
        setUp(context, extraClickAction)
    }

    fun setUp(
            context: Context,
            extraClickAction: (() -> Unit)?
    ) {
        inflate(context, R.layout.view_pitari_banner, this)
        viewPager = findViewById(R.id.pitari_banner_viewpager)
        indicator = findViewById(R.id.pitari_banner_indicator)

        // A null or empty list hides the whole view and skips pager setup entirely, so no timer is
        // ever started.
        if (banners.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            if (banners.isEmpty()) {
                indicator.visibility = View.GONE
            } else {
                // A single banner hides the indicator, but the pager and adapter are still set up
                // so that banner is shown.
                if (banners.size == 1) {
                    this.indicator.visibility = View.GONE
                }
                indicator.buildIndicators(banners.size, false)
                val adapter =
                    PitariBannerAdapter(
                        banners,
                        extraClickAction = extraClickAction
                    )
                adapter.activity = activity
                // 横スワイプにする
                viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                viewPager.adapter = adapter
                viewPager.registerOnPageChangeCallback(
                    object : ViewPager2.OnPageChangeCallback() {
                        override
                        fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            autoSwipeTimer?.cancel()

                            indicator.setCurrentPosition(position)
                            viewPager.setCurrentItem(position, true)
                            setAutoSwipeAction(banners.size)
                        }
                    }
                )
                autoSwipeTimer?.cancel()
                autoSwipeTimer = null;

                setAutoSwipeAction(banners.size)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleObserver?.let { (context as? LifecycleOwner)?.lifecycle?.addObserver(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleObserver?.let { (context as? LifecycleOwner)?.lifecycle?.removeObserver(it) }
        // Cancelling on detach stops the timer thread from driving a pager that is no longer in
        // the window.
        autoSwipeTimer?.cancel()
        autoSwipeTimer = null
    }

    private fun setAutoSwipeAction(bannerCount: Int) {
        // Zero or one banner needs no rotation, so no timer is created.
        if (bannerCount <= 1) return
        autoSwipeTimer?.cancel()
        autoSwipeTimer = null

        // The Timer runs its task on its own background thread, which is why the pager is changed
        // only through runOnUiThread below.
        val timer = Timer("auto-swipe-timer", false)
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Wraps to the first page after the last; for example, with three banners,
                // positions cycle 1, 2, 0. currentItem is read on the timer thread, not the UI
                // thread.
                val nextPosition = if (viewPager.currentItem + 1 < bannerCount) viewPager.currentItem + 1 else 0
                try {
                    (context as Activity).runOnUiThread {
                        viewPager.setCurrentItem(nextPosition, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 4000, 4000)
        autoSwipeTimer = timer
    }
}
