/*
 * Describes a member's basic profile (birthday, nickname, gender and prefecture) as an abstract
 * Parcelable value. builder() and edit() hand out AutoParcelGson_GetBasicInfoResult.Builder
 * instances.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;

@AutoParcelGson
public abstract class GetBasicInfoResult implements Parcelable {
    @Nullable
    public abstract LocalDate getBirthDay();

    public abstract String getNickname();

    public abstract GenderType getGender();

    public abstract String getPrefecture();

    public static GetBasicInfoResultBuilder builder() {
        return new AutoParcelGson_GetBasicInfoResult.Builder();
    }

    /**
     * Seeds the builder from this result, so selected properties can be replaced before build().
     */
    public GetBasicInfoResultBuilder edit() {
        return new AutoParcelGson_GetBasicInfoResult.Builder(this);
    }

    public abstract static class GetBasicInfoResultBuilder {
        public abstract GetBasicInfoResultBuilder birthDay(@Nullable LocalDate birthDay);

        public abstract GetBasicInfoResultBuilder nickname(String nickname);

        public abstract GetBasicInfoResultBuilder gender(GenderType gender);

        public abstract GetBasicInfoResultBuilder prefecture(String prefecture);

        public abstract GetBasicInfoResult build();
    }
}
