/*
 * Chooses what the applying-events section shows from the event entries state. A membership error
 * or missing membership takes precedence over the data. For a non-empty list, it compares event
 * IDs with those stored in shared preferences on the previous emission to mark added or removed
 * entries. It then persists the accumulated marked set and the current IDs for the next emission.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.model.mypage.EventsEntriesResponse
import com.mivatra.main.network.CommonApiState
import kotlinx.coroutines.flow.FlowCollector

class EventsStateCollector(private val fragment: MyPageFragment) : FlowCollector<CommonApiState<EventsEntriesResponse>> {
    override suspend fun emit(value: CommonApiState<EventsEntriesResponse>) {
        onEventsState(value)
    }

    private suspend fun onEventsState(state: CommonApiState<EventsEntriesResponse>) {
        val data = state.data
        val section = fragment.applyingEventsSectionLayout

        // Branches are checked in order, so a membership error wins even when event data is
        // present.
        when {
            fragment.myPageViewModel.observeMembership().value.status == CommonApiState.Companion.Status.ERROR -> section.showApiFailedHint()
            fragment.myPageViewModel.observeMembership().value.data?.memberships.isNullOrEmpty() -> section.showEnrollHint()
            // Null data passes nulls through, while an empty list reaches the final branch and is
            // shown as an empty list.
            data == null -> section.showEvents(null, null)
            data.events.isNotEmpty() -> {
                if (fragment.myPageViewModel.observeMembership().value.data?.memberships.isNullOrEmpty()) {
                    section.showEnrollHint()
                    return
                }

                val events = data.events
                val sh = fragment.requireContext().getSharedPreferences(
                    "mypage_event_entries",
                    android.content.Context.MODE_PRIVATE
                )

                val lastTime = sh.getStringSet("mypage_event_entries_last_time_entries", null)?.toList() ?: emptyList()
                // The difference is taken both ways: last [1,2] and current [2,3] give new entries
                // [3,1].
                val curTime = events.map { it.id.toString() }

                // entries that were added or removed since the last time
                val newEntries = (curTime - lastTime.toSet()) + (lastTime - curTime.toSet())
                // Marked IDs accumulate across emissions in a mutable copy of the stored set, and
                // nothing here removes an ID once it is added.
                val previousEntries = sh.getStringSet("mypage_event_entries_should_show_new_icon_entries", null)
                    ?.toMutableSet() ?: mutableSetOf()
                previousEntries.addAll(newEntries)

                section.showEvents(events, previousEntries)

                // The marked set is saved and the current IDs replace the previous snapshot, so
                // the next emission compares against this one.
                sh.edit().putStringSet("mypage_event_entries_should_show_new_icon_entries", previousEntries).apply()
                sh.edit().remove("mypage_event_entries_last_time_entries").apply()
                sh.edit().putStringSet("mypage_event_entries_last_time_entries", curTime.toSet()).apply()
            }
            else -> section.showEvents(emptyList(), null)
        }
    }
}
