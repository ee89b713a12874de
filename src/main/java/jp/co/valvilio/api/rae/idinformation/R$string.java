package jp.co.valvilio.api.rae.idinformation;

public final class R$string {
    public static final int core__version = 2131886190;
    public static final int raeidinformation__version = 2131886573;
    /**
     * Holds constants only and is never instantiated.
     */
    private R$string() {}
}
