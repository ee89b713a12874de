/*
 * Builds one My Page section from the shared section layout: a header, three hint views in the
 * container and a horizontal RecyclerView. The fragment's collectors call one show method per load
 * result, and each of them pushes the whole UILoadFinishedStatus into MyPageViewModel so the page
 * can tell when every section has answered.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatra.databinding.ViewMypageSectionBinding
import com.mivatra.main.content.mypage.views.ViewAPIFailedHint
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.model.mypage.EventsEntries
import com.mivatra.main.model.mypage.UILoadFinishedStatus

/**
 * Section listing the events the member applied for, as a horizontal row of cards. The hints
 * (enroll, API failure, no events) sit in the section's hint frame; every show call marks the
 * EVENT_ENTRIES section as loaded.
 */
class ApplyingEventsSectionLayout(context: Context) : LinearLayout(context) {
    private lateinit var binding: ViewMypageSectionBinding
    private lateinit var enrollEgoodBonusHintView: ViewEgoodBonusEnrollHint
    private lateinit var apiFailedHintView: ViewAPIFailedHint
    private lateinit var noEventsHintView: ViewAPIFailedHint
    private lateinit var recyclerView: RecyclerView

    /**
     * Resolved from the view tree's ViewModelStoreOwner, which is only found once this view is
     * attached; reaching it before then fails the !! check. Being lazy, the first use happens at
     * the first show call rather than at construction.
     */
    private val myPageViewModel: MyPageViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!)[MyPageViewModel::class.java]
    }

    init {
        orientation = VERTICAL
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        // Inflated with attachToRoot true, so the section's header and container become children
        // of this vertical LinearLayout.
        binding = ViewMypageSectionBinding.inflate(LayoutInflater.from(context), this, true)
        binding.header.titleText.text = "応募中のイベント"
        binding.header.moreButton.visibility = GONE

        enrollEgoodBonusHintView = ViewEgoodBonusEnrollHint(context)
        enrollEgoodBonusHintView.setHintText("E GOODボーナスに参加して、イベントに応募しよう！")
        binding.container.addView(enrollEgoodBonusHintView)

        apiFailedHintView = ViewAPIFailedHint(context)
        apiFailedHintView.setHintText("イベント情報の表示に失敗しました。\n画面を下に引っ張って更新をお試しください。")
        binding.container.addView(apiFailedHintView)

        noEventsHintView = ViewAPIFailedHint(context)
        noEventsHintView.setHintText("応募中のイベントはありません。")
        binding.container.addView(noEventsHintView)

        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(SpacingItemDecoration())
        }
        // The list goes into the binding root beside the hint container, not into the container
        // with the hints.
        binding.root.addView(recyclerView)

        // Starts with the list visible and every hint hidden; the list has no adapter yet, so it
        // shows nothing until showEvents.
        showOnly(null)
    }

    /**
     * Identity comparison picks the one hint to show, and null means the list, so after each call
     * exactly one of the four views is visible.
     */
    private fun showOnly(hint: View?) {
        enrollEgoodBonusHintView.visibility = if (hint === enrollEgoodBonusHintView) VISIBLE else GONE
        apiFailedHintView.visibility = if (hint === apiFailedHintView) VISIBLE else GONE
        noEventsHintView.visibility = if (hint === noEventsHintView) VISIBLE else GONE
        recyclerView.visibility = if (hint == null) VISIBLE else GONE
    }

    private fun markLoaded() {
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.EVENT_ENTRIES, true)
        // Publishes the whole status object, not only this section's flag, so observers see the
        // state of all sections at once.
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    fun showApiFailedHint() {
        showOnly(apiFailedHintView)
        markLoaded()
    }

    fun showEnrollHint() {
        showOnly(enrollEgoodBonusHintView)
        markLoaded()
    }

    /**
     * Null or empty events show the no-events hint. newIconIds holds the ids whose cards carry the
     * "new" mark.
     */
    fun showEvents(events: List<EventsEntries>?, newIconIds: Set<String>?) {
        // Both null and an empty list take this branch; dropping the adapter keeps cards from an
        // earlier load off screen.
        if (events.isNullOrEmpty()) {
            recyclerView.adapter = null
            showOnly(noEventsHintView)
        } else {
            // A fresh adapter for each non-empty result; newIconIds is passed through as given,
            // null included.
            recyclerView.adapter = ApplyingEventsAdapter(events, newIconIds)
            showOnly(null)
        }
        markLoaded()
    }
}
