/*
 * A Task that hides the shared loading indicator when it is invoked.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.util.UiHelper
import com.cj.coroutines.Task

internal class DismissLoadingAction : Task {
    override operator fun invoke() {
        UiHelper.getInstance().hideLoading()
    }
}
