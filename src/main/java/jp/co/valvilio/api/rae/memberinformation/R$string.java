/*
 * Re-exports two version string resource ids from com.mivatra.R under this package, as a class
 * that cannot be instantiated.
 */
package jp.co.valvilio.api.rae.memberinformation;

import com.mivatra.R;

public final class R$string {
    public static final int core__version = R.string.core__version;
    public static final int raemenberinformation__version = R.string.raemenberinformation__version;

    private R$string() {
    }
}
