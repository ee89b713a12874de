/*
 * Moshi uses a generated adapter to fill this fan club membership from JSON. Equality and hashing
 * use only the id and the first favorite person's id, not every field.
 */
package com.mivatra.main.model.fanclub

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Membership(
    @Json(name = "id") val id: Int,
    @Json(name = "year") val year: Int,
    @Json(name = "fc_member_no") val fcMemberNo: String,
    @Json(name = "unmasked_fc_member_no") val unmaskedFcMemberNo: String,
    @Json(name = "admission_datetime") val admissionDatetime: String?,
    @Json(name = "course") val course: Course,
    @Json(name = "customer") val customer: Customer,
    @Json(name = "favorite_persons") val favoritePersons: List<FavoritePerson>?
) {
    /**
     * Null when favoritePersons is null or empty; otherwise its first entry.
     */
    val myHero: FavoritePerson?
        get() = if (!favoritePersons.isNullOrEmpty()) favoritePersons.first() else null

    // Two memberships are equal when they share the id and the same first favorite person.
    override fun equals(other: Any?): Boolean {
        return (other is Membership) && (this.id == other.id) &&
                (this.myHero?.id == other.myHero?.id)
    }

    override fun hashCode(): Int {
        // Hashes only what equals compares, so equal memberships share a hash code; with no hero
        // the second term is 0.
        return 31 * id + (myHero?.id?.hashCode() ?: 0)
    }
}
