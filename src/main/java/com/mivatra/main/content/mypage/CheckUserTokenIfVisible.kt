/*
 * Runs the fragment's user token check only while it is visible.
 */
package com.mivatra.main.content.mypage

internal fun checkUserTokenIfVisible(fragment: MyPageFragment) {
    if (fragment.isVisible) {
        fragment.runUserTokenCheck()
    }
}
