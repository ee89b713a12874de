/*
 * Immutable value holding one required openId string, read from JSON under the key "openId",
 * passed through Android Parcels and built by a nested Builder. Both the Parcel constructor and
 * the Builder end in the private constructor, which rejects null. Equality, hashing and parceling
 * can therefore use openId without null checks.
 */
package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetOpenIdResult extends GetOpenIdResult {
  @SerializedName("openId")
  private final String openId;

  private AutoParcelGson_GetOpenIdResult(
      String openId) {
    if (openId == null) {
      throw new NullPointerException("Null openId");
    }
    this.openId = openId;
  }

  @Override
  public String getOpenId() {
    return openId;
  }

  @Override
  public String toString() {
    return "GetOpenIdResult{"
        + "openId=" + openId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any GetOpenIdResult matches by value through its getter, not only this class.
    if (o instanceof GetOpenIdResult) {
      GetOpenIdResult that = (GetOpenIdResult) o;
      return (this.openId.equals(that.getOpenId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: for openId "b" (hashCode 98), 1 * 1000003 = 1000003, then 1000003 ^ 98 = 999969.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= openId.hashCode();
    return h$;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.openId);
  }

  private AutoParcelGson_GetOpenIdResult(Parcel in) {
    // Reads back the value writeToParcel wrote, using this class's loader, so a null read fails in
    // the constructor.
    this(
        (String) in.readValue(CL)
        );
  }

  public static final Parcelable.Creator<AutoParcelGson_GetOpenIdResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetOpenIdResult>() {
    @Override
    public AutoParcelGson_GetOpenIdResult createFromParcel(Parcel in) {
      return new AutoParcelGson_GetOpenIdResult(in);
    }

    @Override
    public AutoParcelGson_GetOpenIdResult[] newArray(int size) {
      return new AutoParcelGson_GetOpenIdResult[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_GetOpenIdResult.class.getClassLoader();

  static final class Builder extends GetOpenIdResult.Builder {
    /**
     * Bit 0 records that openId() was called, even with null. build() checks only this bit, and a
     * null value then fails in the constructor.
     */
    private final BitSet set$ = new BitSet();

    private String openId;

    @Override
    public GetOpenIdResult.Builder openId(String openId) {
      this.openId = openId;
      set$.set(0);
      return this;
    }

    Builder() {
    }

    Builder(GetOpenIdResult source) {
      openId(source.getOpenId());
    }

    @Override
    public GetOpenIdResult build() {
      // With a single property, fewer than one set bit means openId was never set, so the message
      // reads "Missing required properties: openId".
      if (set$.cardinality() < 1) {
        String[] propertyNames = { "openId" };
        StringBuilder missing = new StringBuilder();
        if (!set$.get(0)) {
          missing.append(' ').append(propertyNames[0]);
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_GetOpenIdResult(openId);
    }
  }

}
