package auto.parcelgson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the AutoParcelGson library's annotation (package auto.parcelgson), which Maven
 * Central does not serve. It marks an abstract model whose implementation is the class
 * {@code AutoParcelGson_<Name>} in the same package; no processor runs, the implementations are in
 * the source tree. Kept at run time so that {@link auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory}
 * can find it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoParcelGson {
}
