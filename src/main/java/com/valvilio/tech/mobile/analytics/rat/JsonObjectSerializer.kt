/*
 * Lets Gson serialize org.json JSONObject values by reparsing the object's JSON text into a Gson
 * element tree; a null source becomes JsonNull.
 */
package com.valvilio.tech.mobile.analytics.rat

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.json.JSONObject

class JsonObjectSerializer : JsonSerializer<JSONObject> {
    override fun serialize(src: JSONObject?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonParser.parseString(src.toString())
    }
}
