/*
 * Gives each install one random UUID as its coupon id, kept in private shared preferences.
 * getIdentifier reads the stored value. When that value is missing or empty, it creates a new one
 * and saves it, so later calls return the same string.
 */
package com.mivatra.main.coupon.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CPIDGenerator {

    public static final String PREF_COUPON_ID_TABLE = "cpTable";
    public static final String PREF_COUPON_ID_KEY = "cpIdKey";

    public static String getIdentifier(Context context) {
        // Without a context nothing is read or stored, and the id is empty.
        if (context == null) {
            return "";
        }

        SharedPreferences spn = context.getSharedPreferences(PREF_COUPON_ID_TABLE, Context.MODE_PRIVATE);
        String couponID = spn.getString(PREF_COUPON_ID_KEY, "");

        if (couponID.equals("")) {
            couponID = createUUID();
            saveUUID(context, couponID);
        }

        return couponID;
    }

    private static void saveUUID(Context context, String couponID) {
        if (context == null) {
            return;
        }

        SharedPreferences spn = context.getSharedPreferences(PREF_COUPON_ID_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spn.edit();
        editor.putString(PREF_COUPON_ID_KEY, couponID);
        // commit writes synchronously, so the id is stored before getIdentifier returns it.
        editor.commit();
    }

    private static String createUUID() {
        return UUID.randomUUID().toString();
    }
}
