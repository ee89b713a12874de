/*
 * Declares the read-only shape of one address-list entry: a contact's identifiers, names with
 * katakana forms, gender, birthday, phone, mail and postal details, organization, memo, and usage
 * data. Callers work only with the abstract getters and the nested abstract builder. builder() and
 * edit() hand out AutoParcelGson_GetAddressListEntry.Builder instances typed as
 * GetAddressListEntryBuilder, and the entry itself implements Parcelable.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

@AutoParcelGson
public abstract class GetAddressListEntry implements Parcelable {
    /**
     * usageCount and contactId are primitive ints, so unlike the reference-typed properties they
     * cannot be absent.
     */
    public abstract int getUsageCount();

    public abstract int getContactId();

    public abstract String getRelationId();

    public abstract String getNationality();

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getState();

    public abstract String getStateCode();

    public abstract String getCountryCode();

    public abstract String getFirstNameKatakana();

    public abstract String getLastNameKatakana();

    public abstract GenderType getGender();

    @Nullable
    public abstract LocalDate getBirthday();

    public abstract String getTelephoneNumber();

    public abstract String getMobileNumber();

    public abstract String getFaxNumber();

    public abstract String getEmailAddress();

    public abstract String getMobileEmail();

    public abstract String getZip();

    public abstract String getCity();

    public abstract String getStreet();

    public abstract String getOrganization();

    public abstract String getJobTitle();

    public abstract String getMemo();

    /**
     * Nullable like getBirthday; no other getter in this class carries that mark.
     */
    @Nullable
    public abstract ZonedDateTime getLastUseDate();

    /**
     * Starts an empty builder. Values are then supplied through the GetAddressListEntryBuilder
     * setters before build() is called.
     */
    public static GetAddressListEntry.GetAddressListEntryBuilder builder() {
        return new AutoParcelGson_GetAddressListEntry.Builder();
    }

    /**
     * Seeds a builder with this entry's values, so a caller can change a few properties and call
     * build() without restating the rest.
     */
    public GetAddressListEntry.GetAddressListEntryBuilder edit() {
        return new AutoParcelGson_GetAddressListEntry.Builder(this);
    }

    /**
     * Each setter returns the builder so calls can be chained, and build() finishes the entry.
     * Only birthday and lastUseDate declare that they accept null.
     */
    public abstract static class GetAddressListEntryBuilder {
        public abstract GetAddressListEntry.GetAddressListEntryBuilder usageCount(int usageCount);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder contactId(int contactId);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder relationId(String relationId);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder nationality(String nationality);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder firstName(String firstName);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder lastName(String lastName);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder state(String state);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder stateCode(String stateCode);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder countryCode(String countryCode);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder firstNameKatakana(String firstNameKatakana);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder lastNameKatakana(String lastNameKatakana);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder gender(GenderType gender);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder birthday(@Nullable LocalDate birthday);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder telephoneNumber(String telephoneNumber);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder mobileNumber(String mobileNumber);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder faxNumber(String faxNumber);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder emailAddress(String emailAddress);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder mobileEmail(String mobileEmail);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder zip(String zip);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder city(String city);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder street(String street);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder organization(String organization);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder jobTitle(String jobTitle);

        public abstract GetAddressListEntry.GetAddressListEntryBuilder memo(String memo);

        /**
         * Also accepts null, matching getLastUseDate.
         */
        public abstract GetAddressListEntry.GetAddressListEntryBuilder lastUseDate(@Nullable ZonedDateTime lastUseDate);

        public abstract GetAddressListEntry build();
    }
}
