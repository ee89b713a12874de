/*
 * Describes a member's user-info record as an abstract Parcelable value. It holds an openId, a
 * long getValroVio value, names with katakana forms, birthday, gender, address parts and full
 * address, phone and mail contacts, and a nickname. builder() and edit() supply
 * AutoParcelGson_GetUserInfoResult.Builder instances, whose setters mirror the getters one for
 * one.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;

@AutoParcelGson
public abstract class GetUserInfoResult implements Parcelable {
    public abstract String getOpenId();

    /**
     * This is the only primitive property; every other getter returns a reference type.
     */
    public abstract long getValroVio();

    public abstract String getLastName();

    public abstract String getFirstName();

    public abstract String getLastNameKatakana();

    public abstract String getFirstNameKatakana();

    @Nullable
    public abstract LocalDate getBirthDay();

    public abstract GenderType getGender();

    /**
     * Unlike GetSafeBulkResult, this model has no countryCode or pointAccount, only the address
     * parts and getFullAddress.
     */
    public abstract String getZip();

    public abstract String getPrefecture();

    public abstract String getCity();

    public abstract String getStreet();

    public abstract String getFullAddress();

    public abstract String getTelephoneNumber();

    public abstract String getFaxNumber();

    public abstract String getMobileNumber();

    public abstract String getEmailAddress();

    public abstract String getMobileEmail();

    public abstract String getNickname();

    /**
     * Returns an empty builder.
     */
    public static GetUserInfoResultBuilder builder() {
        return new AutoParcelGson_GetUserInfoResult.Builder();
    }

    /**
     * Returns a builder seeded from this result, so a caller can change chosen properties and
     * build again.
     */
    public GetUserInfoResultBuilder edit() {
        return new AutoParcelGson_GetUserInfoResult.Builder(this);
    }

    public abstract static class GetUserInfoResultBuilder {
        public abstract GetUserInfoResultBuilder openId(String openId);
        /**
         * Takes a long to match getValroVio. Passing an int widens without loss.
         */
        public abstract GetUserInfoResultBuilder valroVio(long valroVio);
        public abstract GetUserInfoResultBuilder lastName(String lastName);
        public abstract GetUserInfoResultBuilder firstName(String firstName);
        public abstract GetUserInfoResultBuilder lastNameKatakana(String lastNameKatakana);
        public abstract GetUserInfoResultBuilder firstNameKatakana(String firstNameKatakana);
        /**
         * Accepts null, matching getBirthDay.
         */
        public abstract GetUserInfoResultBuilder birthDay(@Nullable LocalDate birthDay);
        public abstract GetUserInfoResultBuilder gender(GenderType gender);
        public abstract GetUserInfoResultBuilder zip(String zip);
        public abstract GetUserInfoResultBuilder prefecture(String prefecture);
        public abstract GetUserInfoResultBuilder city(String city);
        public abstract GetUserInfoResultBuilder street(String street);
        public abstract GetUserInfoResultBuilder fullAddress(String fullAddress);
        public abstract GetUserInfoResultBuilder telephoneNumber(String telephoneNumber);
        public abstract GetUserInfoResultBuilder faxNumber(String faxNumber);
        public abstract GetUserInfoResultBuilder mobileNumber(String mobileNumber);
        public abstract GetUserInfoResultBuilder emailAddress(String emailAddress);
        public abstract GetUserInfoResultBuilder mobileEmail(String mobileEmail);
        public abstract GetUserInfoResultBuilder nickname(String nickname);

        public abstract GetUserInfoResult build();
    }
}
