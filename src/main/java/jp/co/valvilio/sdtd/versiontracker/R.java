package jp.co.valvilio.sdtd.versiontracker;

public final class R {
    private R() {
    }
}
