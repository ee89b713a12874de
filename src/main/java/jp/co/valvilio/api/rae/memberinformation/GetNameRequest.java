/*
 * Builds a GET request for the member name endpoint and turns its JSON body into a GetNameResult.
 * The constructor fixes the method and path. parseResponse parses the body into a JSON object and
 * lets RequestUtils.checkForError inspect it first. Only then does it map the object with a Gson
 * that has the AutoParcel adapter factory registered.
 */
package jp.co.valvilio.api.rae.memberinformation;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import jp.co.valvilio.api.rae.memberinformation.model.GetNameResult;

final class GetNameRequest extends MemberInformationRequest<GetNameResult> {

    GetNameRequest(final MemberInformationApi api,
                               final Response.Listener<GetNameResult> responseListener,
                               final Response.ErrorListener errorListener) {
        super(api, responseListener, errorListener);

        // Volley's method code 0 is GET.
        setMethod(0); // GET
        setUrlPath("engine/api/MemberInformation/GetName/20110901");
    }

    @Override
    protected GetNameResult parseResponse(String response) throws JsonSyntaxException, VolleyError {
        final JsonParser jsonParser = new JsonParser();
        // Gson's getAsJsonObject throws if the top-level value is not an object, so an array or
        // bare value body fails here.
        final JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();

        // Runs before mapping, so an API error body ends in whatever checkForError throws rather
        // than in a half-filled result object.
        RequestUtils.checkForError(jsonObject);

        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson(jsonObject, GetNameResult.class);
    }
}
