/*
 * Holds the banner list read from JSON; validBanners filters it against DateUtils.now() on every
 * read and stays null when the list is absent.
 */
package com.mivatra.main.model.banner

import com.mivatra.main.util.DateUtils
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class BannerResponse(
    @SerializedName("banners") val banners: List<Banner>?
) {
    val validBanners: List<Banner>?
        get() = banners?.filter { it.isEnable(DateUtils.now()) }
}
