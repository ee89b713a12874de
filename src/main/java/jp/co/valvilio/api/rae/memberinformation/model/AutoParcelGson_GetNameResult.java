/*
 * Holds a first and last name as an immutable value that Gson fills from the firstName and
 * lastName fields. Either may be null, since nothing checks them.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.SerializedName;

/**
 * Implementation of GetNameResult that Gson fills from {"firstName", "lastName"}.
 */
final class AutoParcelGson_GetNameResult extends GetNameResult {
    @SerializedName("firstName") private final String firstName;
    @SerializedName("lastName") private final String lastName;

    private AutoParcelGson_GetNameResult(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    /**
     * Both names appear in full; a null name prints as "null".
     */
    @Override
    public String toString() {
        return "GetNameResult{firstName=" + firstName + ", lastName=" + lastName + "}";
    }
}
