/*
 * Gson factory that makes reads strict for types in packages starting with com.mivatra. It wraps
 * the normal adapter and, after each read, rejects a null result and any public, non-transient
 * field left null unless it is marked @NullableField. Other types, and all writes, pass through
 * unchanged.
 */
package com.mivatra.main.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class NullSafeTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> adapter = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader jsonReader) throws IOException {
                // The value is read in full before the checks, so the path in an error message is
                // wherever the reader stands after that value.
                T object = adapter.read(jsonReader);
                Package pkg = type.getRawType().getPackage();
                if(pkg == null || !pkg.getName().startsWith("com.mivatra"))
                    return object;

                if(object == null) {
                    throw new JsonParseException(jsonReader.getPath() + " = null");
                }
                // getFields also returns inherited public fields. A field that cannot be accessed
                // is skipped without failing the read.
                for(Field field : type.getRawType().getFields()) {
                    try {
                        if((field.getModifiers() & Modifier.TRANSIENT) != 0) continue;
                        if(field.isAnnotationPresent(NullableField.class)) continue;
                        if(field.get(object) == null) {
                            throw new JsonParseException(jsonReader.getPath() + "." +
                                    field.getName() + " = null");
                        }
                    } catch (IllegalAccessException ignore) {
                        // ignore
                    }
                }
                return object;
            }
            @Override
            public void write(JsonWriter jsonWriter, T t) throws IOException {
                adapter.write(jsonWriter, t);
            }
        };
    }
}
