/*
 * Gson-mapped banner record whose isEnable checks whether a given moment falls between its start
 * and end strings, with both bounds inclusive.
 */
package com.mivatra.main.model.banner

import com.mivatra.main.util.DateUtils
import com.google.gson.annotations.SerializedName
import java.util.Date

@Suppress("unused")
class Banner(
    @SerializedName("selector") val selector: String?,
    @SerializedName("page_title") val pageTitle: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("page_url") val pageUrl: String?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?
) {
    @Suppress("BooleanMethodIsAlwaysInverted")
    fun isEnable(date: Date?): Boolean {
        // A missing start, end or date disables the banner instead of leaving that side
        // open-ended.
        if (start == null || end == null || date == null) return false
        val startDate = DateUtils.parseDate(start, "yyyy/MM/dd HH:mm:ss")
        val endDate = DateUtils.parseDate(end, "yyyy/MM/dd HH:mm:ss")
        // A null result from either parse also disables it, and equal start and end enable only
        // that exact second.
        return startDate != null && endDate != null
                && date.compareTo(startDate) >= 0
                && date.compareTo(endDate) <= 0
    }
}
