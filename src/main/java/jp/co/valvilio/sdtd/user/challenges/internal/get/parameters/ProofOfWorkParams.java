/*
 * Immutable value carrying the proof-of-work inputs (mask, key and seed), created through its
 * builder and serialized as JSON under the same names. All three fields are marked required and
 * non-null.
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.parameters;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.Accessors;

@Value
@Accessors(fluent = true)
@Builder(builderClassName = "Builder")
@Keep
public class ProofOfWorkParams {
  @Required
  @NonNull
  @Json(name = "mask")
  String mask;

  @Required
  @NonNull
  @Json(name = "key")
  String key;

  @Required
  @NonNull
  @Json(name = "seed")
  Long seed;
}
