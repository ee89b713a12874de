/*
 * Describes a member record that combines an openId, names with katakana forms, birthday, gender,
 * address parts plus a full address string, phone and mail contacts, a nickname and a
 * pointAccount. Instances come from AutoParcelGson_GetSafeBulkResult.Builder through builder() or
 * edit(). Each builder setter matches one getter by name.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;

@AutoParcelGson
public abstract class GetSafeBulkResult implements Parcelable {
    public abstract String getOpenId();

    public abstract String getLastName();

    public abstract String getFirstName();

    public abstract String getLastNameKatakana();

    public abstract String getFirstNameKatakana();

    @Nullable
    public abstract LocalDate getBirthDay();

    public abstract GenderType getGender();

    /**
     * The address is exposed both as parts (zip, prefecture, city, street, countryCode) and as
     * getFullAddress. These are set through separate builder calls, so changing one does not
     * change the other.
     */
    public abstract String getZip();
    public abstract String getPrefecture();
    public abstract String getCity();
    public abstract String getStreet();
    public abstract String getCountryCode();
    public abstract String getFullAddress();
    public abstract String getTelephoneNumber();
    public abstract String getFaxNumber();
    public abstract String getMobileNumber();
    public abstract String getEmailAddress();
    public abstract String getMobileEmail();
    public abstract String getNickname();
    public abstract String getPointAccount();

    /**
     * Returns a fresh builder with no values supplied.
     */
    public static GetSafeBulkResultBuilder builder() {
        return new AutoParcelGson_GetSafeBulkResult.Builder();
    }

    /**
     * Returns a builder pre-filled from this result, so individual properties can be overwritten
     * before build().
     */
    public GetSafeBulkResultBuilder edit() {
        return new AutoParcelGson_GetSafeBulkResult.Builder(this);
    }

    /**
     * Every setter returns the builder for chaining, and build() produces the GetSafeBulkResult.
     */
    public abstract static class GetSafeBulkResultBuilder {
        public abstract GetSafeBulkResultBuilder openId(String openId);
        public abstract GetSafeBulkResultBuilder lastName(String lastName);
        public abstract GetSafeBulkResultBuilder firstName(String firstName);
        public abstract GetSafeBulkResultBuilder lastNameKatakana(String lastNameKatakana);
        public abstract GetSafeBulkResultBuilder firstNameKatakana(String firstNameKatakana);
        /**
         * Accepts null, mirroring getBirthDay.
         */
        public abstract GetSafeBulkResultBuilder birthDay(@Nullable LocalDate birthDay);
        public abstract GetSafeBulkResultBuilder gender(GenderType gender);
        public abstract GetSafeBulkResultBuilder zip(String zip);
        public abstract GetSafeBulkResultBuilder prefecture(String prefecture);
        public abstract GetSafeBulkResultBuilder city(String city);
        public abstract GetSafeBulkResultBuilder street(String street);
        public abstract GetSafeBulkResultBuilder countryCode(String countryCode);
        public abstract GetSafeBulkResultBuilder fullAddress(String fullAddress);
        public abstract GetSafeBulkResultBuilder telephoneNumber(String telephoneNumber);
        public abstract GetSafeBulkResultBuilder faxNumber(String faxNumber);
        public abstract GetSafeBulkResultBuilder mobileNumber(String mobileNumber);
        public abstract GetSafeBulkResultBuilder emailAddress(String emailAddress);
        public abstract GetSafeBulkResultBuilder mobileEmail(String mobileEmail);
        public abstract GetSafeBulkResultBuilder nickname(String nickname);
        public abstract GetSafeBulkResultBuilder pointAccount(String pointAccount);

        public abstract GetSafeBulkResult build();
    }
}
