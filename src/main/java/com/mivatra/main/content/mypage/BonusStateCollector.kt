/*
 * Applies bonus-rule API states to the fragment's bonus section, pairing the rule with the best
 * membership read from the view model.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.model.mypage.EGoodBonusJson
import com.mivatra.main.network.CommonApiState
import kotlinx.coroutines.flow.FlowCollector

class BonusStateCollector(private val fragment: MyPageFragment) : FlowCollector<CommonApiState<EGoodBonusJson>> {
    override suspend fun emit(value: CommonApiState<EGoodBonusJson>) {
        onBonusState(value)
    }

    private suspend fun onBonusState(state: CommonApiState<EGoodBonusJson>) {
        when (state.status) {
            // Loading and error both reset the section and stop there.
            CommonApiState.Companion.Status.LOADING, CommonApiState.Companion.Status.ERROR -> {
                fragment.egoodsBonusLayout.resetBonusSection()
                return
            }
            CommonApiState.Companion.Status.SUCCESS -> {
                val data = fragment.myPageViewModel.observeMembership().value.data
                // With no memberships a placeholder is shown, but a rule that is present is still
                // applied afterwards.
                if (data?.memberships.isNullOrEmpty()) {
                    fragment.egoodsBonusLayout.showBonusPlaceholder()
                }

                val d = state.data
                // Rule and membership are set only when the response has a rule; otherwise the
                // section keeps what it showed before.
                if (d?.rule != null) {
                    fragment.egoodsBonusLayout.setRule(d.rule)
                    fragment.egoodsBonusLayout.setMembership(data?.bestMembership)
                }
            }
            else -> {}
        }
    }
}
