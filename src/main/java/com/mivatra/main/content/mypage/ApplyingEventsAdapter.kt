/*
 * Shows a list of event entries, one row each with the entry's name, its application period and a
 * "new" marker. The constructor stores the list and an optional set of entry ids whose marker
 * should show. Each bind hands both to the row holder. Tapping a row logs an analytics event,
 * hides its marker, removes its id from the set saved in shared preferences, and opens the entry's
 * page through the content navigator.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivatra.R
import com.mivatra.databinding.ViewMypageApplyingEventsItemBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.model.mypage.EventsEntries
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.util.DateUtils
import com.mivatra.main.value.TrackActionType

internal class ApplyingEventsAdapter(events: List<EventsEntries>, shouldDisplayNewIconIds: Set<String>?) :
    RecyclerView.Adapter<ApplyingEventsAdapter.ApplyingEventsHolder>() {
    private val events: List<EventsEntries>
    private var newIconIds: Set<String>?

    init {
        this.events = events
        newIconIds = shouldDisplayNewIconIds
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplyingEventsHolder {
        return ApplyingEventsHolder(
            ViewMypageApplyingEventsItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ApplyingEventsHolder, position: Int) {
        holder.bind(events[position], newIconIds)
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * Replaces the id set without notifying the adapter, so rows already on screen keep their
     * marker until they are bound again.
     */
    fun setNewIconIds(newIconIds: Set<String>?) {
        this.newIconIds = newIconIds
    }

    class ApplyingEventsHolder(binding: ViewMypageApplyingEventsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val binding: ViewMypageApplyingEventsItemBinding

        init {
            this.binding = binding
        }

        /**
         * Fills one row and sets its click handler; the handler is reassigned on every bind, so a
         * recycled row acts for the entry it now shows.
         */
        fun bind(item: EventsEntries, newIconIds: Set<String>?) {
            binding.thirdText.text = item.name
            // Both timestamps are reformatted from an ISO-style pattern with a zone offset to a
            // year/month/day hour:minute pattern for display.
            val start = DateUtils.convertDateFormat(
                item.applicationStartDatetime,
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy/MM/dd HH:mm"
            )
            val end = DateUtils.convertDateFormat(
                item.applicationEndDatetime,
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy/MM/dd HH:mm"
            )
            binding.firstText.text = "$start ~ $end"
            binding.root.setOnClickListener { view ->
                AnalyticsUtil.getInstance().trackOpen(
                    view.context,
                    TrackActionType.MyPageEventDetail.contentType
                )
                // The marker is hidden at once, without waiting for the adapter to rebind.
                binding.container.visibility = View.GONE
                // Once opened, the entry no longer shows the "new" icon
                val sharedPreferences = binding.root.context.getSharedPreferences(
                    "mypage_event_entries",
                    Context.MODE_PRIVATE
                )
                val oldNewIconIds = sharedPreferences.getStringSet(
                    "mypage_event_entries_should_show_new_icon_entries", null
                )
                val newIconIdsToKeep: MutableSet<String>
                if (oldNewIconIds == null) {
                    newIconIdsToKeep = LinkedHashSet()
                } else {
                    // The stored set is copied because the set returned by shared preferences must
                    // not be modified in place.
                    newIconIdsToKeep = oldNewIconIds.toMutableSet()
                }
                // Ids are compared as strings, so entry 42 is matched by "42"; removing an id that
                // is absent changes nothing.
                newIconIdsToKeep.remove(item.id.toString())
                sharedPreferences.edit()
                    .putStringSet("mypage_event_entries_should_show_new_icon_entries", newIconIdsToKeep)
                    .apply()
                // The row's context must be a NewMainActivity, or this cast throws when the row is
                // tapped.
                ContentNavigator.getInstance().selectContent(
                    (binding.root.context as NewMainActivity),
                    (binding.root.context.getString(R.string.second_tab_item_title_mypage)),
                    ("https://members.example/mypage/login/appRidLoginResult?redirectTo=mypage/event/eventEntry?eventId="
                            + item.id),
                    "イベント"
                )
            }
            // With no id set at all, no row shows the marker.
            if (newIconIds == null) {
                binding.container.visibility = View.GONE
            } else if (newIconIds.contains(item.id.toString())) {
                binding.container.visibility = View.VISIBLE
            } else {
                binding.container.visibility = View.GONE
            }
        }
    }
}
