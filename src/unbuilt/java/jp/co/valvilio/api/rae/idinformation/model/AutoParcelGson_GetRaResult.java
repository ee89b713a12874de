/*
 * Immutable value holding one required ra string, read from JSON under the key "ra", passed
 * through Android Parcels and built by a nested Builder. Every path to an instance runs through
 * the private constructor, which throws NullPointerException on null. Equality, hashing and
 * parceling can therefore dereference ra directly.
 */
package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetRaResult extends GetRaResult {
  @SerializedName("ra")
  private final String ra;

  private AutoParcelGson_GetRaResult(
      String ra) {
    if (ra == null) {
      throw new NullPointerException("Null ra");
    }
    this.ra = ra;
  }

  @Override
  public String getRa() {
    return ra;
  }

  @Override
  public String toString() {
    return "GetRaResult{"
        + "ra=" + ra
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality is by value against any GetRaResult, read through getRa().
    if (o instanceof GetRaResult) {
      GetRaResult that = (GetRaResult) o;
      return (this.ra.equals(that.getRa()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: for ra "a" (hashCode 97), 1 * 1000003 = 1000003, then 1000003 ^ 97 = 999970.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ra.hashCode();
    return h$;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.ra);
  }

  private AutoParcelGson_GetRaResult(Parcel in) {
    // writeValue and readValue pair up here, and a null read from the Parcel is rejected by the
    // delegated constructor.
    this(
        (String) in.readValue(CL)
        );
  }

  public static final Parcelable.Creator<AutoParcelGson_GetRaResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetRaResult>() {
    @Override
    public AutoParcelGson_GetRaResult createFromParcel(Parcel in) {
      return new AutoParcelGson_GetRaResult(in);
    }

    @Override
    public AutoParcelGson_GetRaResult[] newArray(int size) {
      return new AutoParcelGson_GetRaResult[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_GetRaResult.class.getClassLoader();

  static final class Builder extends GetRaResult.Builder {
    /**
     * Bit 0 is set whenever ra() is called, including with null, so build() can tell an unset
     * field from a set one.
     */
    private final BitSet set$ = new BitSet();

    private String ra;

    @Override
    public GetRaResult.Builder ra(String ra) {
      this.ra = ra;
      set$.set(0);
      return this;
    }

    Builder() {
    }

    Builder(GetRaResult source) {
      ra(source.getRa());
    }

    @Override
    public GetRaResult build() {
      // Only ra can be missing, so the thrown message is "Missing required properties: ra".
      if (set$.cardinality() < 1) {
        String[] propertyNames = { "ra" };
        StringBuilder missing = new StringBuilder();
        if (!set$.get(0)) {
          missing.append(' ').append(propertyNames[0]);
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_GetRaResult(ra);
    }
  }

}
