/*
 * Builds the Retrofit client for the challenge service, along with the JSON handling behind it.
 * create(baseUrl) makes an OkHttp client whose sockets are tagged for TrafficStats. It then wires
 * Retrofit with two converters tried in order: EnvelopeConverter unwraps response classes marked
 * @Enveloped from a JSON object holding a result member, and Moshi decodes everything else. The
 * Moshi instance carries RequiredJsonAdapter, which rejects any decoded or encoded object whose
 * @Required reference fields are null. A reply missing its result or a required field therefore
 * fails with JsonDataException instead of reaching callers.
 */
package jp.co.valvilio.sdtd.user.challenges.internal;

import android.net.TrafficStats;

import androidx.annotation.NonNull;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.net.SocketFactory;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Enveloped;
import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Request;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Response;
import jp.co.valvilio.sdtd.user.challenges.internal.get.parameters.ProofOfWorkParams;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

final public class Challenger {

    /**
     * Each call builds a new OkHttpClient and Retrofit instance; nothing is cached between calls.
     */
    public static Api create(@NonNull String baseUrl) {
        SocketFactory defaultSocketFactory = SocketFactory.getDefault();
        SocketFactory socketFactory = new SocketFactory() {

            // Tags the thread and socket so the traffic is attributed in TrafficStats
            private Socket taggedSocket(@NonNull Socket socket) {
                // The tag is set on the calling thread and stays there after the socket is
                // created, so later traffic from that thread carries it too.
                final int threadTag = 42;
                TrafficStats.setThreadStatsTag(threadTag);
                try {
                    // A tagging failure is swallowed, so the connection still goes ahead untagged.
                    TrafficStats.tagSocket(socket);
                } catch (SocketException ignored) {
                }
                return socket;
            }

            @Override
            public Socket createSocket() throws IOException {
                // Each overload passes its arguments unchanged to the platform default factory and
                // only adds the tag.
                return taggedSocket(defaultSocketFactory.createSocket());
            }

            @Override
            public Socket createSocket(String s, int i) throws IOException {
                return taggedSocket(defaultSocketFactory.createSocket(s, i));
            }

            @Override
            public Socket createSocket(String s, int i, InetAddress inetAddress, int i1)
                    throws IOException {
                return taggedSocket(defaultSocketFactory.createSocket(s, i, inetAddress, i1));
            }

            @Override
            public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
                return taggedSocket(defaultSocketFactory.createSocket(inetAddress, i));
            }

            @Override
            public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1,
                                       int i1) throws IOException {
                return taggedSocket(
                        defaultSocketFactory.createSocket(inetAddress, i, inetAddress1, i1)
                );
            }
        };
        return create(
                new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .build(),
                baseUrl
        );
    }

    private static Api create(@NonNull okhttp3.Call.Factory callFactory, @NonNull String baseUrl) {
        // Moshi consults factories added here before its built-in adapters, so
        // RequiredJsonAdapter.FACTORY sees every type first.
        Moshi moshi = Objects.requireNonNull(new Moshi.Builder()
                .add(RequiredJsonAdapter.FACTORY)
                .build());
        // Retrofit requires the base URL to end with '/', and the relative paths in Api resolve
        // against it. Converter factories are tried in the order added, so EnvelopeConverter must
        // precede the Moshi factory, which accepts every type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Objects.requireNonNull(baseUrl))
                .callFactory(Objects.requireNonNull(callFactory))
                .addConverterFactory(new EnvelopeConverter())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build();
        return Objects.requireNonNull(retrofit)
                .create(Challenger.Api.class);
    }

    /**
     * Throws even when reached through reflection, so the class is used only through its static
     * create method.
     */
    private Challenger() {
        throw new UnsupportedOperationException(
                "This is a utility class and cannot be instantiated"
        );
    }

    public interface Api {

        /**
         * A base URL ending in /v1.0/ turns this into a POST to /v1.0/c.
         */
        @POST("c")
        Call<Response> challenge(@Body @NonNull Request challengeRequest);

        /**
         * The fixed mtype query stays in the path and Retrofit appends the URL-encoded envelope as
         * cid, giving m?mtype=0&cid=<envelope>.
         */
        @GET("m?mtype=0")
        Call<ProofOfWorkParams> proofOfWorkParams(@Query("cid") @NonNull String envelope);

    }

    /**
     * Enumerates all non-primitive {@link Required} annotated fields and creates an adapter that
     * checks them for {@code null}
     */
    private static class RequiredJsonAdapter extends JsonAdapter<Object> {

        /**
         * Field handles already made accessible; the list is never empty, because the factory
         * returns null in that case.
         */
        private final List<Field> requiredFields;
        private final JsonAdapter<Object> delegate;

        private static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
            @Nullable
            @Override
            public JsonAdapter<?> create(
                    @NonNull Type type,
                    @NonNull Set<? extends Annotation> annotations,
                    @NonNull Moshi moshi
            ) {

                // Only fields declared directly on the raw type are scanned, so inherited fields
                // are never checked. setAccessible (on the required fields only, so types such as
                // String, whose fields the JVM keeps closed, pass through) lets
                // checkRequiredFields read private fields.
                Field[] fields = Types.getRawType(type).getDeclaredFields();
                ArrayList<Field> requiredFields = new ArrayList<>();

                for (Field field : fields) {
                    // Primitive fields can never be null, so they are skipped even when annotated.
                    if (field.getType().isPrimitive())
                        continue;

                    if (!field.isAnnotationPresent(Required.class))
                        continue;

                    field.setAccessible(true);
                    requiredFields.add(field);
                }

                // Returning null tells Moshi this factory does not handle the type, so types
                // without @Required fields get their usual adapter with no wrapper.
                if (requiredFields.isEmpty())
                    return null;

                // nextAdapter skips this factory, which yields the adapter Moshi would otherwise
                // use and avoids recursing back into FACTORY.
                JsonAdapter<Object> delegate = moshi.nextAdapter(this, type, annotations);
                return new RequiredJsonAdapter(delegate, requiredFields);
            }
        };

        RequiredJsonAdapter(
                JsonAdapter<Object> delegate,
                List<Field> requiredFields
        ) {
            this.delegate = delegate;
            this.requiredFields = requiredFields;
        }

        private void checkRequiredFields(@NonNull Object instance, @NonNull String path) {
            for (Field field : requiredFields) {
                try {
                    Object value = field.get(instance);
                    if (value == null) {
                        // For an envelope at the document root that lacks its result, the message
                        // reads "Required field is null: $.result".
                        throw new JsonDataException(
                                "Required field is null: " + path + "." + field.getName()
                        );
                    }

                } catch (IllegalAccessException e) {
                    // This cannot happen once the factory has made each field accessible, so it is
                    // raised as a programming error, not a data error.
                    throw new AssertionError(e);
                }
            }
        }

        @Nullable
        @Override
        public Object fromJson(@NonNull JsonReader jsonReader) throws IOException {
            Object instance = delegate.fromJson(jsonReader);
            // A JSON null decodes to null and is returned without any checks.
            if (instance == null)
                return null;

            // The path is read after the object has been consumed, so it names the object's own
            // position, such as $ at the root.
            checkRequiredFields(instance, jsonReader.getPath());
            return instance;
        }

        @Override
        public void toJson(@NonNull JsonWriter jsonWriter, @Nullable Object holder)
                throws IOException {
            if (holder != null) {
                // The check runs before anything is written, so an invalid object produces no
                // output; a null holder goes straight to the delegate.
                checkRequiredFields(holder, jsonWriter.getPath());
            }
            delegate.toJson(jsonWriter, holder);
        }

    }

    private static class EnvelopeConverter extends Converter.Factory {

        private static class Envelope<T> {

            @Required
            T result;

        }

        @Nullable
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(
                Type type,
                Annotation[] annotations,
                Retrofit retrofit
        ) {
            // Parameterised, array and wildcard types are not Class instances, so they skip the
            // envelope and fall through to the next converter.
            if (!(type instanceof Class)) {
                return null;
            }
            Class<?> clazz = (Class) type;
            if (!clazz.isAnnotationPresent(Enveloped.class)) {
                return null;
            }

            // Asks the next factory, Moshi, for a converter of Envelope<type>, with
            // EnvelopeConverter given as the owner because Envelope is declared inside it.
            Converter<ResponseBody, Envelope<?>> converter =
                    retrofit.nextResponseBodyConverter(
                            this,
                            Types.newParameterizedTypeWithOwner(EnvelopeConverter.class, Envelope.class, type),
                            annotations
                    );

            // Callers receive the inner result, not the envelope, so Api methods declare the
            // enveloped class directly; a null envelope yields null.
            return (Converter<ResponseBody, Object>) responseBody -> {
                Envelope<?> envelope = converter.convert(responseBody);
                return envelope != null ? envelope.result : null;
            };
        }
    }

}
