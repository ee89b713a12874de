/*
 * Holds an immutable point-balance snapshot for one account and moves it between three forms: Gson
 * maps JSON keys onto the annotated fields, writeToParcel and CREATOR write it to and rebuild it
 * from an Android Parcel, and the nested Builder assembles it in code. The Parcel path and
 * Builder.build() both go through the private constructor, which requires accountNumber and
 * limitedTimePointDetails to be non-null while responseDateTime may be null. equals and hashCode
 * cover all ten values, and equals accepts any PointSummary by reading its getters. writeToParcel
 * and the Parcel constructor must keep the same field order, because values are read back by
 * position.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.ZonedDateTime;

final class AutoParcelGson_PointSummary extends PointSummary {

    @SerializedName("account_number")
    private final String accountNumber;

    @SerializedName("total_point")
    private final int totalPoints;

    @SerializedName("rakuten_super_point")
    private final int rakutenSuperPoints;

    @SerializedName("in_fixed_std_point")
    private final int fixedPoints;

    @SerializedName("in_unfixed_std_point")
    private final int pendingPoints;

    @SerializedName("in_term_point")
    private final int limitedTimePoints;

    @SerializedName("term_point_details")
    private final LimitedTimePointDetails limitedTimePointDetails;

    @SerializedName("rakuten_cash")
    private final int rakutenCash;

    @SerializedName("sec_able_point")
    private final int useablePoints;

    /**
     * This is the only field allowed to be null. equals, hashCode and the Builder all treat it as
     * optional.
     */
    @SerializedName("res_time")
    private final ZonedDateTime responseDateTime;

    private AutoParcelGson_PointSummary(
            String accountNumber,
            int totalPoints,
            int rakutenSuperPoints,
            int fixedPoints,
            int pendingPoints,
            int limitedTimePoints,
            LimitedTimePointDetails limitedTimePointDetails,
            int rakutenCash,
            int useablePoints,
            ZonedDateTime responseDateTime) {
        // accountNumber and limitedTimePointDetails are checked because equals and hashCode call
        // methods on them directly. The int fields cannot be null, so they need no check.
        if (accountNumber == null) {
            throw new NullPointerException("Null accountNumber");
        }
        this.accountNumber = accountNumber;
        this.totalPoints = totalPoints;
        this.rakutenSuperPoints = rakutenSuperPoints;
        this.fixedPoints = fixedPoints;
        this.pendingPoints = pendingPoints;
        this.limitedTimePoints = limitedTimePoints;
        if (limitedTimePointDetails == null) {
            throw new NullPointerException("Null limitedTimePointDetails");
        }
        this.limitedTimePointDetails = limitedTimePointDetails;
        this.rakutenCash = rakutenCash;
        this.useablePoints = useablePoints;
        this.responseDateTime = responseDateTime;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public int getFixedPoints() {
        return fixedPoints;
    }

    @Override
    public LimitedTimePointDetails getLimitedTimePointDetails() {
        return limitedTimePointDetails;
    }

    @Override
    public int getLimitedTimePoints() {
        return limitedTimePoints;
    }

    @Override
    public int getPendingPoints() {
        return pendingPoints;
    }

    @Override
    public int getRakutenCash() {
        return rakutenCash;
    }

    @Override
    public int getRakutenSuperPoints() {
        return rakutenSuperPoints;
    }

    @Nullable
    @Override
    public ZonedDateTime getResponseDateTime() {
        return responseDateTime;
    }

    @Override
    public int getTotalPoints() {
        return totalPoints;
    }

    @Override
    public int getUseablePoints() {
        return useablePoints;
    }

    @Override
    public String toString() {
        // The label says PointSummary rather than the concrete class name. limitedTimePointDetails
        // is rendered through its own toString.
        return "PointSummary{"
                + "accountNumber=" + accountNumber + ", "
                + "totalPoints=" + totalPoints + ", "
                + "rakutenSuperPoints=" + rakutenSuperPoints + ", "
                + "fixedPoints=" + fixedPoints + ", "
                + "pendingPoints=" + pendingPoints + ", "
                + "limitedTimePoints=" + limitedTimePoints + ", "
                + "limitedTimePointDetails=" + limitedTimePointDetails + ", "
                + "rakutenCash=" + rakutenCash + ", "
                + "useablePoints=" + useablePoints + ", "
                + "responseDateTime=" + responseDateTime
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any PointSummary, not only this class, and compares through the other object's
        // getters. An instance of another subclass holding equal values therefore matches.
        if (o instanceof PointSummary) {
            PointSummary that = (PointSummary) o;
            // accountNumber and limitedTimePointDetails are dereferenced without a guard because
            // the constructor guarantees they are non-null. responseDateTime gets a null-aware
            // comparison, so two null timestamps count as equal.
            return (this.accountNumber.equals(that.getAccountNumber()))
                    && (this.totalPoints == that.getTotalPoints())
                    && (this.rakutenSuperPoints == that.getRakutenSuperPoints())
                    && (this.fixedPoints == that.getFixedPoints())
                    && (this.pendingPoints == that.getPendingPoints())
                    && (this.limitedTimePoints == that.getLimitedTimePoints())
                    && (this.limitedTimePointDetails.equals(that.getLimitedTimePointDetails()))
                    && (this.rakutenCash == that.getRakutenCash())
                    && (this.useablePoints == that.getUseablePoints())
                    && (this.responseDateTime == null ? that.getResponseDateTime() == null : this.responseDateTime.equals(that.getResponseDateTime()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field in a fixed order by multiplying by 1000003 and then XOR'ing in the
        // field's value or hash, letting int overflow wrap. Example: the first multiply gives
        // 1000003, and an accountNumber hash of 5 turns that into 1000006 before the next
        // multiply.
        int h = 1;
        h *= 1000003;
        h ^= this.accountNumber.hashCode();
        h *= 1000003;
        h ^= this.totalPoints;
        h *= 1000003;
        h ^= this.rakutenSuperPoints;
        h *= 1000003;
        h ^= this.fixedPoints;
        h *= 1000003;
        h ^= this.pendingPoints;
        h *= 1000003;
        h ^= this.limitedTimePoints;
        h *= 1000003;
        h ^= this.limitedTimePointDetails.hashCode();
        h *= 1000003;
        h ^= this.rakutenCash;
        h *= 1000003;
        h ^= this.useablePoints;
        h *= 1000003;
        // A null timestamp contributes 0, which matches equals treating two nulls as equal.
        h ^= (this.responseDateTime == null) ? 0 : this.responseDateTime.hashCode();
        return h;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue tags each value with its type, so the ints go out boxed as Integer and a null
        // responseDateTime is written as a null marker. This order is the read order in the Parcel
        // constructor.
        out.writeValue(this.accountNumber);
        out.writeValue(this.totalPoints);
        out.writeValue(this.rakutenSuperPoints);
        out.writeValue(this.fixedPoints);
        out.writeValue(this.pendingPoints);
        out.writeValue(this.limitedTimePoints);
        out.writeValue(this.limitedTimePointDetails);
        out.writeValue(this.rakutenCash);
        out.writeValue(this.useablePoints);
        out.writeValue(this.responseDateTime);
    }

    /**
     * Android looks up this public static field by name to recreate instances from a Parcel.
     * createFromParcel delegates to the private Parcel constructor, and newArray only allocates.
     */
    public static final Parcelable.Creator<AutoParcelGson_PointSummary> CREATOR = new Parcelable.Creator<AutoParcelGson_PointSummary>() {
        @Override
        public AutoParcelGson_PointSummary createFromParcel(Parcel in) {
            return new AutoParcelGson_PointSummary(in);
        }

        @Override
        public AutoParcelGson_PointSummary[] newArray(int size) {
            return new AutoParcelGson_PointSummary[size];
        }
    };

    /**
     * This loader is passed to readValue so that any class-typed value read back, such as a
     * Parcelable, is resolved with this class's loader.
     */
    private static final ClassLoader classLoader = AutoParcelGson_PointSummary.class.getClassLoader();

    /**
     * Reads the ten values in exactly the order writeToParcel wrote them and casts each one to the
     * type at that position. The Integer casts unbox into the int parameters, and the result
     * passes the same null checks as any other construction.
     */
    private AutoParcelGson_PointSummary(Parcel in) {
        this(
                (String) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (LimitedTimePointDetails) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (ZonedDateTime) in.readValue(classLoader));
    }

    /**
     * Collects values one setter at a time and records in set$ which of the nine required
     * properties have been supplied. responseDateTime is left out of that tracking, so it may be
     * omitted and then stays null.
     */
    static final class Builder extends PointSummary.Builder {

        /**
         * Bit i is set when the property at index i of the name list in build() is supplied, from
         * 0 for accountNumber to 8 for useablePoints.
         */
        private final BitSet set$ = new BitSet();

        private String accountNumber;

        private int totalPoints;

        private int rakutenSuperPoints;

        private int fixedPoints;

        private int pendingPoints;

        private int limitedTimePoints;

        private LimitedTimePointDetails limitedTimePointDetails;

        private int rakutenCash;

        private int useablePoints;

        private ZonedDateTime responseDateTime;

        Builder() {
        }

        /**
         * Copies every value from source through the setters, so all nine bits end up set. build()
         * then succeeds on an unchanged copy, provided source also passes the constructor's null
         * checks.
         */
        Builder(PointSummary source) {
            accountNumber(source.getAccountNumber());
            totalPoints(source.getTotalPoints());
            rakutenSuperPoints(source.getRakutenSuperPoints());
            fixedPoints(source.getFixedPoints());
            pendingPoints(source.getPendingPoints());
            limitedTimePoints(source.getLimitedTimePoints());
            limitedTimePointDetails(source.getLimitedTimePointDetails());
            rakutenCash(source.getRakutenCash());
            useablePoints(source.getUseablePoints());
            responseDateTime(source.getResponseDateTime());
        }

        @Override
        public PointSummary.Builder accountNumber(String accountNumber) {
            // Passing null still sets bit 0, so build() gets past the missing-property check and
            // the constructor throws NullPointerException instead.
            this.accountNumber = accountNumber;
            set$.set(0);
            return this;
        }

        @Override
        public PointSummary.Builder totalPoints(int totalPoints) {
            this.totalPoints = totalPoints;
            set$.set(1);
            return this;
        }

        @Override
        public PointSummary.Builder rakutenSuperPoints(int rakutenSuperPoints) {
            this.rakutenSuperPoints = rakutenSuperPoints;
            set$.set(2);
            return this;
        }

        @Override
        public PointSummary.Builder fixedPoints(int fixedPoints) {
            this.fixedPoints = fixedPoints;
            set$.set(3);
            return this;
        }

        @Override
        public PointSummary.Builder pendingPoints(int pendingPoints) {
            this.pendingPoints = pendingPoints;
            set$.set(4);
            return this;
        }

        @Override
        public PointSummary.Builder limitedTimePoints(int limitedTimePoints) {
            this.limitedTimePoints = limitedTimePoints;
            set$.set(5);
            return this;
        }

        @Override
        public PointSummary.Builder limitedTimePointDetails(LimitedTimePointDetails limitedTimePointDetails) {
            // As with accountNumber, a null here sets bit 6 and then fails in the constructor
            // rather than in the missing-property check.
            this.limitedTimePointDetails = limitedTimePointDetails;
            set$.set(6);
            return this;
        }

        @Override
        public PointSummary.Builder rakutenCash(int rakutenCash) {
            this.rakutenCash = rakutenCash;
            set$.set(7);
            return this;
        }

        @Override
        public PointSummary.Builder useablePoints(int useablePoints) {
            this.useablePoints = useablePoints;
            set$.set(8);
            return this;
        }

        @Override
        public PointSummary.Builder responseDateTime(ZonedDateTime responseDateTime) {
            // This setter sets no bit, so it is optional and a null argument is accepted.
            this.responseDateTime = responseDateTime;
            return this;
        }

        @Override
        public PointSummary build() {
            // Fewer than nine set bits means some required property was never given. Example: with
            // only accountNumber and totalPoints set, cardinality is 2, so the loop skips indices
            // 0 and 1. The message then lists rakutenSuperPoints, fixedPoints, pendingPoints,
            // limitedTimePoints, limitedTimePointDetails, rakutenCash and useablePoints.
            if (set$.cardinality() < 9) {
                // The order of these names must match the bit indices used by the setters.
                String[] propertyNames = {
                        "accountNumber",
                        "totalPoints",
                        "rakutenSuperPoints",
                        "fixedPoints",
                        "pendingPoints",
                        "limitedTimePoints",
                        "limitedTimePointDetails",
                        "rakutenCash",
                        "useablePoints"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 9; i++) {
                    if (!set$.get(i)) {
                        missing.append(" ").append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Each call constructs a new instance, so the builder can be changed and built again
            // without altering the fields of earlier results.
            return new AutoParcelGson_PointSummary(
                    this.accountNumber,
                    this.totalPoints,
                    this.rakutenSuperPoints,
                    this.fixedPoints,
                    this.pendingPoints,
                    this.limitedTimePoints,
                    this.limitedTimePointDetails,
                    this.rakutenCash,
                    this.useablePoints,
                    this.responseDateTime);
        }
    }

}
