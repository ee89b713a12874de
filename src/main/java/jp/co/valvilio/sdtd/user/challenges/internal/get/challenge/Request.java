/*
 * Immutable request body that Moshi writes as pid and rat; with() returns a builder already
 * holding the page id and tracking params built from the context, so callers only need build().
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.challenge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.Value;

@Builder(builderClassName = "Builder")
@Value
public class Request {

    public static Builder with(@NonNull Context context, @NonNull String pageId) {
        return builder().trackingParams(TrackingParams.with(context).build()).pageId(pageId);
    }

    @NonNull
    @Required
    @Json(name = "pid")
    private final String pageId;

    /**
     * Optional, so a request made directly via builder() may leave it null, though with() always
     * sets it.
     */
    @Nullable
    @Json(name = "rat")
    private final TrackingParams trackingParams;

}
