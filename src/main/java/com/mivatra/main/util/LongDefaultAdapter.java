/*
 * A Gson adapter for Long that reads an empty string or the text "null" as 0 and writes values as
 * JSON numbers.
 */
package com.mivatra.main.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class LongDefaultAdapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
  @Override
  public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // Any exception from this string check is ignored, so elements that cannot give a string fall
    // through to getAsLong.
    try {
      if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为long类型,如果后台返回""或者null,则返回0
        return 0L;
      }
    } catch (Exception ignore) {
    }
    try {
      return json.getAsLong();
    } catch (NumberFormatException e) {
      // For example, "abc" fails to parse, and the NumberFormatException is rethrown as Gson's
      // JsonSyntaxException.
      throw new JsonSyntaxException(e);
    }
  }

  @Override
  public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src);
  }
}
