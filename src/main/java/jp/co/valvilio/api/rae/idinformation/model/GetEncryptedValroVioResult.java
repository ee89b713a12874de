/*
 * Declares the result as one string read by getValroVio, with an abstract Builder that sets it and
 * builds the value.
 */
package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * The encrypted tracking id that GetEncryptedEasyId returns.
 */
@AutoParcelGson
public abstract class GetEncryptedValroVioResult implements Parcelable {

    public abstract String getValroVio();

    public abstract static class Builder {
        public abstract Builder valroVio(String valroVio);

        public abstract GetEncryptedValroVioResult build();
    }
}
