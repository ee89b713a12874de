/*
 * On each emitted display name, rebinds the membership section with that name and the view model's
 * current membership data.
 */
package com.mivatra.main.content.mypage

import kotlinx.coroutines.flow.FlowCollector

internal class MembershipCollector(
    private val fragment: MyPageFragment,
) : FlowCollector<String> {
    override suspend fun emit(displayName: String) {
        fragment.userInfoSectionLayout.bindMembership(
            fragment.myPageViewModel.observeMembership().value.data,
            displayName,
        )
    }
}
