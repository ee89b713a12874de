/*
 * Defines the client's encrypted id request: a call to a fixed path whose JSON reply is checked
 * for an error pair and then mapped into GetEncryptedValroVioResult.
 */
package app.valrovio;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedValroVioResult;

final class EncryptedValroVioRequest extends BaseValroVioRequest<GetEncryptedValroVioResult> {
    EncryptedValroVioRequest(ValroVioClient client, Response.Listener<GetEncryptedValroVioResult> listener, Response.ErrorListener errorListener) {
        super(client, listener, errorListener);
        setMethod(0);
        setUrlPath("engine/api/IdInformation/GetEncryptedEasyId/20140617");
    }

    @Override
    protected GetEncryptedValroVioResult parseResponse(String jsonString) throws JsonSyntaxException, VolleyError {
        // A reply that is not a JSON object throws from getAsJsonObject before any error check
        // runs.
        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        ErrorChecker.check(json);
        // A new Gson is built for each reply, with the AutoParcel factory supplying adapters for
        // the types it handles.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, GetEncryptedValroVioResult.class);
    }
}
