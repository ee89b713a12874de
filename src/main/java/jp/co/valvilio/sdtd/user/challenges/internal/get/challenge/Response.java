/*
 * Immutable body that Moshi maps from ctype and cid, both flagged as required; @Keep stops code
 * shrinking from removing the class, and Lombok provides its getters and builder.
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.challenge;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Enveloped;
import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@Keep
@Enveloped
public class Response {

    @NonNull
    @Required
    @Json(name = "ctype")
    private final Integer type;

    @NonNull
    @Required
    @Json(name = "cid")
    private final String sealedEnvelope;

}
