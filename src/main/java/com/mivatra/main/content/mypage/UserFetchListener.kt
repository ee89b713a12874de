/*
 * Writes user data fetch results into the fragment's view model. A name result clears pending
 * refresh and sets the display name as last name, a space, then first name. Any error sets pending
 * refresh and blanks the name.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.model.user.SsoUserData
import com.mivatra.main.model.user.UserModel
import com.mivatra.main.value.UserDataParamType

internal class UserFetchListener(
    private val fragment: MyPageFragment,
) : UserModel.OnFetchDataListener {
    override fun onErrorFetchData(
        type: UserDataParamType,
        error: Any,
    ) {
        fragment.myPageViewModel.apply {
            setPendingRefresh(true)
            displayName.value = ""
        }
    }

    override fun onFetchData(
        type: UserDataParamType,
        data: Any,
    ) {
        // Results of other types are ignored.
        if (type == UserDataParamType.RakutenName) {
            val userData: SsoUserData = data as SsoUserData
            fragment.myPageViewModel.apply {
                setPendingRefresh(false)
                displayName.value = userData._lastName + " " + userData._firstName
            }
        }
    }
}
