package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

import java.lang.reflect.Type;

import org.threeten.bp.ZonedDateTime;

/**
 * Contains details about the user's point summary including the points available and detailed
 * information about any limited time points.
 */
@AutoParcelGson
public abstract class PointSummary implements Parcelable {

    /**
     * A account identifier used to access the summary's data.
     *
     * @return an identifier for the account.
     */
    public abstract String getAccountNumber();

    /**
     * All points available for exchange into other points types.
     *
     * @return the sum of all available points held by the user.
     */
    public abstract int getTotalPoints();

    /**
     * Points which are always usable. There is no expiration date for these points.
     *
     * @return the amount of points that are currently usable.
     */
    public abstract int getUseablePoints();

    /**
     * Fixed points, similar to {@link #getUseablePoints()}.
     *
     * @return the amount of fixed points available to the user.
     */
    public abstract int getFixedPoints();

    /**
     * Points which the user must use before a specific date otherwise the points will expire.
     *
     * @return the total amount of limited time points.
     */
    public abstract int getLimitedTimePoints();

    /**
     * Information detailing the how and when limited time points expire.
     */
    public abstract LimitedTimePointDetails getLimitedTimePointDetails();

    /**
     * Cash amount available for use by the user.
     *
     * @return the amount of points.
     */
    public abstract int getRakutenCash();

    /**
     * The points actively being used in real-time, typically during a purchase.
     *
     * @return the amount of points which are currently in use.
     */
    public abstract int getPendingPoints();

    /**
     * A special point frequently distributed to the users as part of promotional campaigns.
     *
     * @return the amount of points available to the user.
     */
    public abstract int getRakutenSuperPoints();

    /**
     * The only property marked nullable, so a summary can be built and parceled without a response
     * time.
     */
    @Nullable
    public abstract ZonedDateTime getResponseDateTime();

    /**
     * Starts an empty builder backed by the generated AutoParcelGson implementation.
     */
    public static Builder builder() {
        return new AutoParcelGson_PointSummary.Builder();
    }

    /**
     * Returns a builder preloaded with this summary's values, so a changed copy can be built while
     * this instance stays as it is.
     */
    public Builder edit() {
        return new AutoParcelGson_PointSummary.Builder(this);
    }


    /**
     * Gives the concrete generated class, which Gson needs because it cannot instantiate this
     * abstract type itself.
     */
    public static Type getImplementationType() {
        return AutoParcelGson_PointSummary.class;
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {
        public abstract Builder accountNumber(String accountNumber);

        public abstract Builder totalPoints(int totalPoints);

        public abstract Builder fixedPoints(int fixedPoints);

        public abstract Builder limitedTimePoints(int limitedTimePoints);

        public abstract Builder limitedTimePointDetails(LimitedTimePointDetails limitedTimePointDetails);

        public abstract Builder useablePoints(int useablePoints);

        public abstract Builder rakutenCash(int rakutenCash);

        public abstract Builder pendingPoints(int pendingPoints);

        public abstract Builder rakutenSuperPoints(int rakutenSuperPoints);

        /**
         * Accepts null, matching the nullable getter.
         */
        public abstract Builder responseDateTime(@Nullable ZonedDateTime dateTime);

        public abstract PointSummary build();
    }
}
