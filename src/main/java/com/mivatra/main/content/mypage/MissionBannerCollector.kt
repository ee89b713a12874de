/*
 * Shows or hides the mission banner according to page config results, and loads the banner image
 * with Glide when the request succeeds. Every state marks the config section as finished and
 * publishes the combined load status to the view model. As a result, a failed or pending request
 * does not keep loading open.
 */
package com.mivatra.main.content.mypage

import android.view.View
import com.mivatra.main.model.mypage.MyPageJson
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.network.CommonApiState
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.FlowCollector

internal class MissionBannerCollector(
    private val fragment: MyPageFragment,
) : FlowCollector<CommonApiState<MyPageJson>> {
    override suspend fun emit(postResources: CommonApiState<MyPageJson>) {
        when (postResources.status) {
            CommonApiState.Companion.Status.SUCCESS -> {
                val bannerImageUrl: String? =
                    postResources.data
                        ?.common
                        ?.mission
                        ?.bannerImageUrl
                // A null, empty or whitespace-only URL hides the banner and skips the image load.
                if (bannerImageUrl.isNullOrBlank()) {
                    fragment.missionBanner.visibility = View.GONE
                } else {
                    fragment.missionBanner.visibility = View.VISIBLE
                    Glide.with(fragment.missionBanner).load(bannerImageUrl).into(fragment.missionBanner)
                }
                UILoadFinishedStatus.updateStatus(
                    UILoadFinishedStatus.Status.Section.MYPAGE_CONFIG,
                    true,
                )
                fragment.myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
            }

            // Loading and error both hide the banner, yet they still count the config section as
            // done.
            CommonApiState.Companion.Status.LOADING,
            CommonApiState.Companion.Status.ERROR,
            -> {
                fragment.missionBanner.visibility = View.GONE
                UILoadFinishedStatus.updateStatus(
                    UILoadFinishedStatus.Status.Section.MYPAGE_CONFIG,
                    true,
                )
                fragment.myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
            }
        }
    }
}
