/*
 * Keeps queued event strings in one SQLite table keyed by an integer row id, acting as a
 * persistent queue capped at 5000 rows. The first enqueue, take, size or drop call opens the
 * connection and creates the table, so the helper's onCreate and onUpgrade stay empty. Reads
 * return rows in the query's natural order, and drop deletes consecutive row ids starting from the
 * first row.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;

final class SqlEventDatabase extends SQLiteOpenHelper implements ClosableQueue<String> {
    private final Logger log = new Logger();

    /**
     * Static, so inserts are serialised across every instance in the process, not just this one.
     */
    private static final Object LOCK = new Object();

    private static final int DB_VERSION = 1;
    private static final String ID_KEY = "_id";
    private static final String DATA_KEY = "parameters";
    private static final String ANALYTICS_TABLE = "rakuten_analytics";

    /**
     * Once this many rows are stored, further enqueue calls drop their event without inserting it
     * or reporting anything.
     */
    private static final int MAX_DB_SIZE = 5000;

    private SQLiteDatabase database;

    SqlEventDatabase(Context context, String databaseName) {
        super(context, databaseName, null, DB_VERSION);
    }

    private void ensureDatabaseOpen() {
        if (database == null) {
            database = openConnection();
            createTable();
        }
    }

    private SQLiteDatabase openConnection() {
        SQLiteDatabase open;
        try {
            open = getWritableDatabase();
        } catch (SQLException e) {
            log.error(e, "Failed to open database connection");
            open = getWritableDatabase();
        }
        log.debug("Database connection is now open");
        return open;
    }

    private void createTable() {
        log.debug("Creating table");
        // IF NOT EXISTS lets this run on every new connection without failing when the table is
        // already there.
        final String command = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s VARCHAR);",
                ANALYTICS_TABLE, ID_KEY, DATA_KEY);
        database.execSQL(command);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void enqueue(String o) {
        ensureDatabaseOpen();
        if (size() >= MAX_DB_SIZE) return;
        synchronized (LOCK) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DATA_KEY, o);
            database.insert(ANALYTICS_TABLE, null, contentValues);
        }
    }

    @Override
    public Collection<String> take(int n) {
        ensureDatabaseOpen();
        Collection<String> collection = new ArrayList<>();
        Cursor cursor = database.query(ANALYTICS_TABLE, null, null, null, null, null, null);
        log.debug("Loaded %d records from db", cursor.getCount());
        int columnIndex = cursor.getColumnIndex(DATA_KEY);
        while (cursor.moveToNext()) {
            collection.add(cursor.getString(columnIndex));
            // Positions start at zero, so the loop stops once n rows have been collected; for
            // example, n = 3 stops after position 2.
            if (cursor.getPosition() >= n - 1) break;
        }
        cursor.close();
        return collection;
    }

    @Override
    public Collection<String> takeAll() {
        // With Integer.MAX_VALUE, n - 1 does not overflow and the break is never reached, so every
        // row is read.
        return take(Integer.MAX_VALUE);
    }

    @Override
    public int size() {
        ensureDatabaseOpen();
        Cursor query = database.query(ANALYTICS_TABLE, null, null, null, null, null, null);
        int count = query.getCount();
        query.close();
        return count;
    }

    @Override
    public boolean drop(int length) {
        ensureDatabaseOpen();

        long firstRowId = firstRowId();
        // An empty table gives -1, and drop then returns false without deleting anything.
        if (firstRowId < 0) return false;

        // rows are deleted one by one, starting at the first row id
        long rowId;
        // For example, a first id of 7 and a length of 3 delete ids 7, 8 and 9; a missing id ends
        // the loop and returns false.
        for (rowId = firstRowId; rowId < length + firstRowId; rowId++) {
            try {
                int affectedRows = database.delete(ANALYTICS_TABLE, ID_KEY + "=" + rowId, null);
                if (affectedRows == 0) {
                    log.debug("Tried to delete % rows, but after %d rows no more rows were affected", length, affectedRows);
                    return false;
                }
            } catch (SQLException e) {
                log.error(e, "failed to delete all %d rows in the db", length);
                return false;
            }
        }

        return true;
    }

    private long firstRowId() {
        Cursor tmpCursor = database.query(ANALYTICS_TABLE, null, null, null, null, null, null);
        long rowId = -1;
        if (tmpCursor.moveToFirst()) {
            // The id column is read as a string and parsed into a long.
            rowId = Long.parseLong(tmpCursor.getString(tmpCursor.getColumnIndex(ID_KEY)));
        }
        tmpCursor.close();
        return rowId;
    }
}
