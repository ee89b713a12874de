/*
 * Waits 500 milliseconds, then hides the shared loading indicator.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.util.UiHelper
import kotlinx.coroutines.delay

internal suspend fun delayedHideLoading() {
    delay(500)
    UiHelper.getInstance().hideLoading()
}
