package pushbackend;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the push back-end client library (not served): the one call shape that
 * its RAE and APIC stand-ins (raeapi.RaeClient, apic.ApicRequest) share. Each call is a JSON POST to
 * {@code <domain>/push/<call>} with the user's access token as a Bearer token; an answer other than
 * 2xx throws an IOException.
 */
public final class PushBackend {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private PushBackend() {
    }

    public static void put(JSONObject body, String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void post(OkHttpClient client, String domain, String accessToken, String call, JSONObject body) throws IOException {
        String base = domain.endsWith("/") ? domain : domain + "/";
        Request request = new Request.Builder()
                .url(base + "push/" + call)
                .header("Authorization", "Bearer " + accessToken)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("push/" + call + " failed: HTTP " + response.code());
            }
        }
    }
}
