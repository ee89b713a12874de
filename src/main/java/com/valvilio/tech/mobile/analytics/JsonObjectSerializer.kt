/*
 * Lets Gson serialize org.json JSONObject values by turning the object into its JSON text and
 * reparsing it with JsonParser. A null source becomes the text null, which parses to JsonNull.
 */
package com.valvilio.tech.mobile.analytics

import androidx.annotation.RestrictTo
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class JsonObjectSerializer : JsonSerializer<JSONObject> {
    override fun serialize(src: JSONObject?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonParser.parseString(src.toString())
    }
}
