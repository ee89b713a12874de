/*
 * Pairs a point count with an optional expiration date as an abstract value built through
 * AutoParcelGson_LimitedTimePointExpiration.Builder. Unlike the other models here, it does not
 * implement Parcelable.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;

@AutoParcelGson
public abstract class LimitedTimePointExpiration {
    public abstract int getPoints();

    /**
     * May be null, and the builder's expirationDate setter accepts null for it.
     */
    @Nullable
    public abstract LocalDate getExpirationDate();

    public static LimitedTimePointExpirationBuilder builder() {
        return new AutoParcelGson_LimitedTimePointExpiration.Builder();
    }

    public LimitedTimePointExpirationBuilder edit() {
        return new AutoParcelGson_LimitedTimePointExpiration.Builder(this);
    }

    public abstract static class LimitedTimePointExpirationBuilder {
        public abstract LimitedTimePointExpirationBuilder points(int points);

        public abstract LimitedTimePointExpirationBuilder expirationDate(@Nullable LocalDate expirationDate);

        public abstract LimitedTimePointExpiration build();
    }
}
