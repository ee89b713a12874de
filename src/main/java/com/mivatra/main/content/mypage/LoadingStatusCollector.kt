/*
 * Hides the shared loading indicator when a collected load status says loading should end, and
 * ignores every other status.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.util.UiHelper
import kotlinx.coroutines.flow.FlowCollector

internal object LoadingStatusCollector : FlowCollector<UILoadFinishedStatus.Status> {
    override suspend fun emit(status: UILoadFinishedStatus.Status) {
        if (status.shouldHideLoading()) {
            UiHelper.getInstance().hideLoading()
        }
    }
}
