package jp.co.valvilio.api.rae.memberinformation;

/**
 * String resource ids. The values must match the packaged resource table.
 */
public final class R$string {
    public static final int core__version = 2131886190;
    public static final int raemenberinformation__version = 2131886574;

    private R$string() {
    }
}
