package jp.co.valvilio.api.rae.memberinformation.model;

import auto.parcelgson.AutoParcelGson;

/**
 * The member's name as GetName returns it.
 */
@AutoParcelGson
public abstract class GetNameResult {

    public abstract String getFirstName();

    public abstract String getLastName();
}
