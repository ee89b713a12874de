package auto.parcelgson.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import auto.parcelgson.AutoParcelGson;

/**
 * Stand-in for the AutoParcelGson library's Gson factory (package auto.parcelgson.gson), which
 * Maven Central does not serve. For a type marked {@link AutoParcelGson} it hands Gson the adapter
 * of its implementation {@code AutoParcelGson_<Name>} (nested names joined by '_'), so that JSON
 * reads into and writes from that class; other types are left to Gson.
 */
public final class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(AutoParcelGson.class)) {
            return null;
        }
        String packageName = rawType.getPackage() == null ? "" : rawType.getPackage().getName() + ".";
        String simpleNames = rawType.getName().substring(packageName.length()).replace('$', '_');
        try {
            Class<?> implementation = Class.forName(packageName + "AutoParcelGson_" + simpleNames,
                    true, rawType.getClassLoader());
            return (TypeAdapter<T>) gson.getAdapter(implementation);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No AutoParcelGson implementation for " + rawType.getName(), e);
        }
    }
}
