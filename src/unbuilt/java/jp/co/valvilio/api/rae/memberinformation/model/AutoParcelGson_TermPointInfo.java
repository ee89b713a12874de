/*
 * Holds an immutable pairing of a point amount with a term-end string, which Gson fills from the
 * keys termPoint and termEnd, CREATOR rebuilds from a Parcel, and the nested Builder assembles in
 * code. The private constructor rejects a null termEnd, and equals and hashCode rely on that when
 * they call methods on it. writeToParcel and the Parcel constructor share a fixed two-value order.
 * The Builder's BitSet makes both properties required before build() can run.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_TermPointInfo extends TermPointInfo {

    /**
     * The keys here equal the field names, but Gson matches on the annotation string, not on the
     * field name.
     */
    @SerializedName("termPoint")
    private final int termPoint;

    @SerializedName("termEnd")
    private final String termEnd;

    private AutoParcelGson_TermPointInfo(
            int termPoint,
            String termEnd) {
        this.termPoint = termPoint;
        if (termEnd == null) {
            throw new NullPointerException("Null termEnd");
        }
        this.termEnd = termEnd;
    }

    @Override
    public int getTermPoint() {
        return termPoint;
    }

    @Override
    public String getTermEnd() {
        return termEnd;
    }

    @Override
    public String toString() {
        return "TermPointInfo{"
                + "termPoint=" + termPoint + ", "
                + "termEnd=" + termEnd
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TermPointInfo) {
            TermPointInfo that = (TermPointInfo) o;
            return (this.termPoint == that.getTermPoint())
                    && (this.termEnd.equals(that.getTermEnd()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example with termPoint 5: 1 times 1000003 gives 1000003, and XOR 5 gives 1000006. That
        // value is multiplied by 1000003 again, with int overflow wrapping, before termEnd's hash
        // is XOR'ed in.
        int h = 1;
        h *= 1000003;
        h ^= this.termPoint;
        h *= 1000003;
        h ^= this.termEnd.hashCode();
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.termPoint);
        out.writeValue(this.termEnd);
    }

    public static final Parcelable.Creator<AutoParcelGson_TermPointInfo> CREATOR = new Parcelable.Creator<AutoParcelGson_TermPointInfo>() {
        @Override
        public AutoParcelGson_TermPointInfo createFromParcel(Parcel in) {
            return new AutoParcelGson_TermPointInfo(in);
        }

        @Override
        public AutoParcelGson_TermPointInfo[] newArray(int size) {
            return new AutoParcelGson_TermPointInfo[size];
        }
    };

    private static final ClassLoader classLoader = AutoParcelGson_TermPointInfo.class.getClassLoader();

    /**
     * Reads termPoint and then termEnd, the same order writeToParcel uses. The Integer cast
     * unboxes into the int parameter.
     */
    private AutoParcelGson_TermPointInfo(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (String) in.readValue(classLoader));
    }

    static final class Builder extends TermPointInfo.TermPointInfoBuilder {

        private final BitSet set$ = new BitSet();

        private int termPoint;

        private String termEnd;

        Builder() {
        }

        Builder(TermPointInfo source) {
            termPoint(source.getTermPoint());
            termEnd(source.getTermEnd());
        }

        @Override
        public TermPointInfo.TermPointInfoBuilder termPoint(int termPoint) {
            this.termPoint = termPoint;
            set$.set(0);
            return this;
        }

        @Override
        public TermPointInfo.TermPointInfoBuilder termEnd(String termEnd) {
            // A null termEnd still sets bit 1, so build() passes its check and the constructor
            // then throws NullPointerException.
            this.termEnd = termEnd;
            set$.set(1);
            return this;
        }

        @Override
        public TermPointInfo build() {
            // Example: with only termPoint set, cardinality is 1 and bit 1 is clear, so the
            // message is "Missing required properties: termEnd".
            if (set$.cardinality() < 2) {
                String[] propertyNames = {
                        "termPoint",
                        "termEnd"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    if (!set$.get(i)) {
                        missing.append(" ").append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcelGson_TermPointInfo(
                    this.termPoint,
                    this.termEnd);
        }
    }

}
