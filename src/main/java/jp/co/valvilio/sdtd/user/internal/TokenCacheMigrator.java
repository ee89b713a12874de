/*
 * Moves access tokens from an older SQLite token database into the default token cache, then
 * removes the old database file. The copy only runs when the new cache holds no tokens, so tokens
 * already there are not overwritten. The old file is deleted afterwards whether the copy ran, was
 * skipped or stopped part way.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.io.File;

import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.tokencache.TokenData;

/**
 * Migrator to move access tokens stored in the old SQLite database to the new encrypted token
 * cache.
 */
final class TokenCacheMigrator {

    /**
     * Column names read from the old table; the query projection and every getColumnIndex call
     * must use these exact names.
     */
    private interface FieldNames {
        String TOKEN_ID = "tokenId";
        String TOKEN = "token";
        String TOKEN_DATA = "tokenData";
        String VALID_UNTIL = "validUntil";
    }

    static void migrateIfNeeded(@NonNull Context context) {
        File cacheDbFile = context.getDatabasePath("user__tokencache");

        // No old file means nothing to migrate and nothing to delete.
        if (!cacheDbFile.exists()) {
            return;
        }

        TokenCache defaultCache = TokenCacheUtils.createDefaultCache(context);
        Logger logger = new Logger("Migration");
        if (defaultCache.getAllTokens().isEmpty()) {
            try (final SQLiteDatabase database =
                    SQLiteDatabase.openDatabase(
                            cacheDbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY, null);
                    final Cursor cursor =
                            database.query(
                                    "user__tokencache",
                                    new String[] {
                                        FieldNames.TOKEN_ID,
                                        FieldNames.TOKEN,
                                        FieldNames.TOKEN_DATA,
                                        FieldNames.VALID_UNTIL
                                    },
                                    null,
                                    new String[] {},
                                    null,
                                    null,
                                    null,
                                    null)) {

                // Each row becomes one TokenData and is stored at once, so a failure on a later
                // row keeps the rows already copied.
                while (cursor.moveToNext()) {
                    TokenData token =
                            new TokenData(
                                    cursor.getString(cursor.getColumnIndex(FieldNames.TOKEN_ID)),
                                    cursor.getString(cursor.getColumnIndex(FieldNames.TOKEN)),
                                    cursor.getString(cursor.getColumnIndex(FieldNames.TOKEN_DATA)),
                                    cursor.getLong(cursor.getColumnIndex(FieldNames.VALID_UNTIL)));

                    defaultCache.setToken(token);
                }
            } catch (final Exception ex) {
                // Any error, such as a missing table or a null column rejected by TokenData's
                // non-null checks, stops the copy and is only logged, and the old file is still
                // deleted below.
                logger.error("Could not migrate access tokens to encrypted store", ex);
            }
        }

        boolean deleted = false;

        // delete() returns false on failure and may throw SecurityException; either way deleted
        // stays false and no debug line is written.
        try {
            deleted = cacheDbFile.delete();
        } catch (SecurityException ex) {
            logger.error("Could not delete old token cache", ex);
        }

        if (deleted) {
            logger.debug("Deleted old token cache file at " + cacheDbFile.getAbsolutePath());
        }
    }
}
