/*
 * Holds an immutable first and last name, built directly, from an AccountInfo, or from a Parcel,
 * and turns them into a display string. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, first name then last name, so a NameInfo passed through a Parcel
 * comes back with both fields as written.
 */
package jp.co.valvilio.sdtd.user.member;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.account.AccountInfo;

/** Object class for user's first name and last name. */
public class NameInfo implements Parcelable {
    /**
     * Used by the Android framework to rebuild instances from a Parcel through the private
     * constructor.
     */
    public static final Creator<NameInfo> CREATOR =
            new Creator<NameInfo>() {
                @Override
                public NameInfo createFromParcel(final Parcel source) {
                    return new NameInfo(source);
                }

                @Override
                public NameInfo[] newArray(final int size) {
                    return new NameInfo[size];
                }
            };

    private final String firstName;
    private final String lastName;

    /**
     * A null accountInfo gives a NameInfo with both names null, which getDisplayName then maps to
     * its default value.
     */
    public static NameInfo fromAccountInfo(@Nullable AccountInfo accountInfo) {
        final String firstName =
                accountInfo == null ? null : accountInfo.getValue("_firstName", null);
        final String lastName =
                accountInfo == null ? null : accountInfo.getValue("_lastName", null);
        return new NameInfo(firstName, lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get formatted name.
     *
     * <p>This method will return the values in the following order:
     *
     * <ol>
     *   <li>Default value, if firstName is empty
     *   <li>Value of firstName only, if lastName is empty
     *   <li>Formatted value of firstName and lastName
     * </ol>
     */
    public String getDisplayName(final Context context, @NonNull final String defaultValue) {
        if (TextUtils.isEmpty(firstName)) {
            return defaultValue;
        }
        // Example: firstName "Taro" with a null or empty lastName returns "Taro" without using the
        // format resource.
        if (TextUtils.isEmpty(lastName)) {
            return firstName;
        }
        // The formatted result is trimmed, so spaces at either end added by the resource are
        // removed.
        return context
                .getResources()
                .getString(R.string.user__displayname, firstName, lastName)
                .trim();
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    public NameInfo(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    private NameInfo(Parcel source) {
        this.firstName = source.readString();
        this.lastName = source.readString();
    }
}
