package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetEncryptedValroVioResult extends GetEncryptedValroVioResult {
  /**
   * Pins the JSON key to "valroVio" for Gson, whatever the field is named.
   */
  @SerializedName("valroVio")
  private final String valroVio;

  private AutoParcelGson_GetEncryptedValroVioResult(
      String valroVio) {
    // Null is rejected here, so equals, hashCode and writeToParcel can use valroVio without null
    // checks.
    if (valroVio == null) {
      throw new NullPointerException("Null valroVio");
    }
    this.valroVio = valroVio;
  }

  @Override
  public String getValroVio() {
    return valroVio;
  }

  @Override
  public String toString() {
    return "GetEncryptedValroVioResult{"
        + "valroVio=" + valroVio
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any GetEncryptedValroVioResult matches by value through its getter, not only this class.
    if (o instanceof GetEncryptedValroVioResult) {
      GetEncryptedValroVioResult that = (GetEncryptedValroVioResult) o;
      return (this.valroVio.equals(that.getValroVio()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: for valroVio "a" (hashCode 97), the result is 1 * 1000003 = 1000003, then 1000003 ^
    // 97 = 999970.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= valroVio.hashCode();
    return h$;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay in step with the readValue call in the Parcel constructor: one value, same type.
    dest.writeValue(this.valroVio);
  }

  private AutoParcelGson_GetEncryptedValroVioResult(Parcel in) {
    // Goes through the main constructor, so a parcel holding null fails with NullPointerException.
    this(
        (String) in.readValue(CL)
        );
  }

  public static final Parcelable.Creator<AutoParcelGson_GetEncryptedValroVioResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetEncryptedValroVioResult>() {
    @Override
    public AutoParcelGson_GetEncryptedValroVioResult createFromParcel(Parcel in) {
      return new AutoParcelGson_GetEncryptedValroVioResult(in);
    }

    @Override
    public AutoParcelGson_GetEncryptedValroVioResult[] newArray(int size) {
      return new AutoParcelGson_GetEncryptedValroVioResult[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_GetEncryptedValroVioResult.class.getClassLoader();

  static final class Builder extends GetEncryptedValroVioResult.Builder {
    /**
     * Bit 0 records whether valroVio was set, even to null. A null value passes this check and then
     * fails in the constructor.
     */
    private final BitSet set$ = new BitSet();

    private String valroVio;

    @Override
    public GetEncryptedValroVioResult.Builder valroVio(String valroVio) {
      this.valroVio = valroVio;
      set$.set(0);
      return this;
    }

    Builder() {
    }

    Builder(GetEncryptedValroVioResult source) {
      valroVio(source.getValroVio());
    }

    @Override
    public GetEncryptedValroVioResult build() {
      // Fewer than one set bit means valroVio was never set. The message then reads "Missing
      // required properties: valroVio".
      if (set$.cardinality() < 1) {
        String[] propertyNames = { "valroVio" };
        StringBuilder missing = new StringBuilder();
        if (!set$.get(0)) {
          missing.append(' ').append(propertyNames[0]);
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_GetEncryptedValroVioResult(valroVio);
    }
  }

}
