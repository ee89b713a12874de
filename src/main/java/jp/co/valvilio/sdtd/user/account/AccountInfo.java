package jp.co.valvilio.sdtd.user.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Various information about an account
 *
 */
public class AccountInfo implements Comparable<AccountInfo> {
    /**
     * Value object for one account. The constructor copies the field map, so later changes to the
     * caller's map do not reach this object.
     */
    private final String userId;
    private final Map<String, String> infoFields;
    private final long lastModified;

    public AccountInfo(@NonNull String userId, Map<String, String> infoFields) {
        // A lastModified of 0 sorts after every positive timestamp under compareTo.
        this(userId, infoFields, 0);
    }

    public AccountInfo(@NonNull String userId,
                        Map<String, String> infoFields,
                        long lastModified) {
        this.userId = userId;
        // A null map becomes an empty map, so getValue and getValues never hit null.
        if (infoFields != null) {
            this.infoFields = new HashMap<>(infoFields);
        } else {
            this.infoFields = Collections.emptyMap();
        }
        this.lastModified = lastModified;
    }

    public String getUserId() {
        return userId;
    }
    
    @Nullable
    public String getValue(@NonNull String property, @Nullable String defaultValue) {
        String value = infoFields.get(property);
        return value != null ? value : defaultValue;
    }

    public Map<String, String> getValues() {
        return Collections.unmodifiableMap(infoFields);
    }

    public long getLastModified() {
        return lastModified;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Overrides
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Compares this object to the specified object to determine their relative order. The natural
     * order is newest to oldest.
     *
     * @param other the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code other}; a positive
     * integer if this instance is greater than {@code other}; 0 if this
     * instance has the same order as {@code other}.
     */
    @Override
    public int compareTo(@NonNull AccountInfo other) {
        // The arguments are swapped so a larger lastModified comes first. For example, 200 sorts
        // before 100.
        int c = Long.valueOf(other.lastModified).compareTo(lastModified);
        if (c != 0) {
            return c;
        }
        c = userId.compareTo(other.userId);
        if (c != 0) {
            return c;
        }
        // With equal time and user id, the field maps are ordered by their sorted entries, so this
        // returns 0 only when the field maps are equal. That keeps it consistent with equals.
        return compareFields(infoFields, other.infoFields);
    }

    private static final Comparator<String> NULLS_FIRST = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a == null) return b == null ? 0 : -1;
            if (b == null) return 1;
            return a.compareTo(b);
        }
    };

    private static int compareFields(Map<String, String> a, Map<String, String> b) {
        if (a.size() != b.size()) return a.size() < b.size() ? -1 : 1;
        Map<String, String> sa = new TreeMap<>(NULLS_FIRST);
        sa.putAll(a);
        Map<String, String> sb = new TreeMap<>(NULLS_FIRST);
        sb.putAll(b);
        Iterator<Map.Entry<String, String>> ib = sb.entrySet().iterator();
        for (Map.Entry<String, String> ea : sa.entrySet()) {
            Map.Entry<String, String> eb = ib.next();
            int c = NULLS_FIRST.compare(ea.getKey(), eb.getKey());
            if (c == 0) c = NULLS_FIRST.compare(ea.getValue(), eb.getValue());
            if (c != 0) return c;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountInfo that = (AccountInfo) o;

        return lastModified == that.lastModified &&
                userId.equals(that.userId) &&
                infoFields.equals(that.infoFields);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        int result = userId.hashCode();
        result = 31 * result + infoFields.hashCode();
        result = 31 * result + Long.valueOf(lastModified).hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "AccountInfo{" +
                "userId=" + userId +
                ", infoFields=" + infoFields +
                ", lastModified=" + lastModified +
                '}';
    }
}
