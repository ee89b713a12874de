/*
 * Maps a JSON home configuration onto immutable Kotlin values through Moshi-generated adapters: a
 * season flag, a header of fan club ranges, typed composition entries and general sections, each
 * section holding an optional default and its groups. Decoding is the only logic here, and callers
 * read the nested data holders afterwards.
 */
package com.mivatra.main.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * When the is_season key is absent the adapter keeps the false default, and every other top-level
 * key may be missing and then becomes null.
 */
@JsonClass(generateAdapter = true)
data class Home(
    @Json(name = "is_season") val isSeason: Boolean = false,
    @Json(name = "header") val header: Header?,
    @Json(name = "composition") val compositions: List<Composition>?,
    @Json(name = "general") val generals: List<General>?,
    @Json(name = "footerTitle") val footerTitle: String?,
) {
    /**
     * type is non-null and has no default, so a composition that lacks it or holds null makes
     * Moshi fail the whole decode.
     */
    @JsonClass(generateAdapter = true)
    data class Composition(
        @Json(name = "type") val type: String,
        @Json(name = "item") val item: String?
    )
    @JsonClass(generateAdapter = true)
    data class General(
        @Json(name = "title") val title: String?,
        @Json(name = "required") val required: String?,
        @Json(name = "default") val default: GroupDefault?,
        @Json(name = "groups") val groups: List<Group>?
    ) {
        @JsonClass(generateAdapter = true)
        data class GroupDefault(
            @Json(name = "image") val imageUrl: String?,
            @Json(name = "selector") val selector: String?,
            @Json(name = "page_url") val pageUrl: String?,
            @Json(name = "title") val title: String?
        )
        @JsonClass(generateAdapter = true)
        data class Group(
            @Json(name = "required") val required: String?,
            @Json(name = "type") val type: String,
            @Json(name = "groupId") val groupId: String?,
            @Json(name = "pitariAreaId") val pitariAreaId: String?,
            @Json(name = "description") val description: String?,
            @Json(name = "isMyHERO") val isMyHero: Boolean = false,
            @Json(name = "limit") val limit: Int?,
            @Json(name = "elementID") val elementID: String?,
            @Json(name = "emphasize") val emphasize: Boolean = false,
            @Json(name = "backgroundColor") val backgroundColor: String?,
            @Json(name = "fontColor") val fontColor: String?,
            @Json(name = "default") val default: GroupDefault?
        ) {
            /**
             * Builds a group outside JSON: gameId fills the groupId slot, both flags are false and
             * every other field is null.
             */
            constructor(type: String, gameId: String?) : this(
                null, type, gameId, null, null, false, null, null, false, null, null, null
            )
        }
    }
    @JsonClass(generateAdapter = true)
    data class Header(
        @Json(name = "fanclub") val fanclub: List<FanClub>?
    ) {
        /**
         * from, to and season stay raw strings, and no date parsing happens here.
         */
        @JsonClass(generateAdapter = true)
        data class FanClub(
            @Json(name = "from") val from: String?,
            @Json(name = "to") val to: String?,
            @Json(name = "season") val season: String?
        )
    }
}
