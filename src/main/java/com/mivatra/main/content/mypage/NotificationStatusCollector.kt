/*
 * Decides from the information list result whether the user info section shows the
 * new-notification mark. It uses the "mypage_notification" SharedPreferences file to remember
 * which notification ids were already seen. Loading, error and users with no best membership get
 * no mark. On success, the current ids are compared with the saved set. A stored flag, which this
 * collector only ever sets to true, then keeps the mark on for later results. Finally, the saved
 * set is replaced by the current ids, so the next result is compared against this one.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import com.mivatra.main.model.mypage.InformationResponse
import com.mivatra.main.network.CommonApiState
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationStatusCollector(
    private val fragment: MyPageFragment,
) : FlowCollector<CommonApiState<InformationResponse>> {
    override suspend fun emit(response: CommonApiState<InformationResponse>) {
        when (response.status) {
            CommonApiState.Companion.Status.LOADING,
            CommonApiState.Companion.Status.ERROR,
            -> fragment.userInfoSectionLayout.setHasNewNotificationStatus(false)

            CommonApiState.Companion.Status.SUCCESS -> {
                val membership = fragment.myPageViewModel.observeMembership().value.data
                val informationList = response.data?.informationList
                when {
                    membership?.bestMembership == null ->
                        fragment.userInfoSectionLayout.setHasNewNotificationStatus(
                            false,
                        )

                    // An empty or missing list clears the saved ids and does not touch the mark,
                    // so the next non-empty list counts as new.
                    informationList.isNullOrEmpty() -> {
                        fragment.requireContext().getSharedPreferences(
                            "mypage_notification",
                            Context.MODE_PRIVATE,
                        ).edit()
                            .remove("mypage_notification_info_keys")
                            .apply()
                    }

                    else -> {
                        val notificationKeys: List<String> =
                            informationList.map {
                                it.id.toString()
                            }
                        val sharedPreferences =
                            fragment.requireContext().getSharedPreferences(
                                "mypage_notification",
                                Context.MODE_PRIVATE,
                            )
                        val savedNotificationKeys: Set<String>? =
                            sharedPreferences.getStringSet(
                                "mypage_notification_info_keys",
                                null,
                            )
                        // This flag is read before any write below, so it reflects only earlier
                        // results.
                        val shouldKeepNewIcon =
                            sharedPreferences.getBoolean(
                                "mypage_notification_should_keep_new_icon",
                                false,
                            )
                        // New notifications exist when nothing was saved yet or any current id was not seen before
                        val shouldKeepDisplay =
                            savedNotificationKeys.isNullOrEmpty() ||
                                    !notificationKeys.all { it in savedNotificationKeys }
                        // For example, with saved {1, 2} and current [1, 2, 3], id 3 is unseen, so
                        // the flag is stored as true and the mark shows.
                        if (shouldKeepDisplay) {
                            sharedPreferences.edit()
                                .putBoolean(
                                    "mypage_notification_should_keep_new_icon",
                                    true,
                                )
                                .apply()
                        }
                        fragment.userInfoSectionLayout.setHasNewNotificationStatus(
                            shouldKeepDisplay || shouldKeepNewIcon,
                        )
                        // The whole saved set is replaced, so ids that drop out are forgotten. For
                        // example, saved {1, 2} with current [2] stores {2}. A later [1, 2] then
                        // treats 1 as unseen.
                        sharedPreferences.edit()
                            .remove("mypage_notification_info_keys")
                            .apply()
                        sharedPreferences.edit()
                            .putStringSet(
                                "mypage_notification_info_keys",
                                notificationKeys.toSet(),
                            )
                            .apply()
                    }
                }
            }
        }
    }
}
