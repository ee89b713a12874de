/*
 * Copies two string resource IDs from the imported R class into constants here; it cannot be
 * instantiated.
 */
package jp.co.valvilio.api.rae.idinformation;

import com.mivatra.R;

public final class R$string {
    public static final int core__version = R.string.core__version;
    public static final int raeidinformation__version = R.string.raeidinformation__version;
    private R$string() {}
}
