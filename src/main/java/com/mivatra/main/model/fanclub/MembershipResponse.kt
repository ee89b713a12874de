/*
 * Holds a decoded membership list and picks from it the membership and favorite person that are
 * used to compare two responses. bestMembership sorts a copy of the list, while myHero reads only
 * the first membership in list order, so the two can come from different memberships.
 */
package com.mivatra.main.model.fanclub

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MembershipResponse(
    @Json(name = "status") val status: String,
    @Json(name = "timestamp") val timestamp: String,
    @Json(name = "memberships") val memberships: List<Membership>?
) {
    // Ordered by course display order, then member number, then latest course year first.
    val bestMembership: Membership?
        get() {
            return if (!memberships.isNullOrEmpty()) {
                val sorted = memberships.sortedWith(
                    compareBy<Membership>(
                        { it.course.displayOrder },
                        { it.unmaskedFcMemberNo })
                        .thenByDescending {
                            it.course.year
                        })
                return sorted.first()
            } else {
                null
            }
        }

    val myHero: FavoritePerson?
        get() {
            return if (!memberships.isNullOrEmpty()) {
                val favoritePersons = memberships.first().favoritePersons
                return if (!favoritePersons.isNullOrEmpty()) favoritePersons.first() else null
            } else
                null
        }

    /**
     * Two missing best memberships count as equal, but a null mr is different whenever this
     * response has one.
     */
    fun isCourseDifferFrom(mr: MembershipResponse?) =
        this.bestMembership?.course?.id != mr?.bestMembership?.course?.id

    fun isMyHeroDifferFrom(mr: MembershipResponse?) =
        this.myHero?.id != mr?.myHero?.id
}
