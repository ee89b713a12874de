/*
 * Keeps event payload strings as rows of one SQLite table, each row holding an _id and a
 * parameters column. Every public operation first calls ensureOpen, which lazily opens a writable
 * connection, retrying once, and creates the table if needed; closeDatabase clears the cached
 * connection so the next call reopens it. add drops payloads once 5000 rows are stored, load reads
 * rows in query order, and remove deletes consecutive _id values starting from the first row the
 * query returns. Failures are logged and passed to the shared error handler when one is set.
 */
package com.valvilio.tech.mobile.analytics

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class PayloadDatabase(context: Context, dbName: String) :
    EventDatabase(context, dbName, null, 1) {
    private val log: AnalyticsLogger = AnalyticsLogger()

    /**
     * Cached connection; stays null until an open succeeds, so a failed open is attempted again by
     * the next ensureOpen.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Tries to open a writable database. On failure closes the current connection and retries once.
     * @return SQLiteDatabase, or null if unable to get a connection after the retry
     */
    private fun openDatabase(retry: Int): SQLiteDatabase? {
        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
        } catch (e: SQLException) {
            // Closes the previously cached connection, if any, before the single retry made with
            // retry = 1; a second failure returns null.
            database?.close()
            if (retry < 1) {
                db = openDatabase(1)
            } else {
                val exceptionHandler: ((Exception) -> Unit)? =
                    RealAnalyticsManager.errorHandler
                exceptionHandler?.invoke(
                    AnalyticsException(
                        "Failed to open database connection",
                        e
                    )
                )
                log.error(e, "Failed to open database connection")
            }
        }
        return db
    }

    private fun createTable(tableName: String) {
        //_id is short for rowId, which is a reserved unique long number for all tables.
        //parameters include event data
        log.debug("Creating table")
        val sqlString = String.format(
            "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY, parameters VARCHAR);",
            tableName
        )
        // Skipped when no connection was obtained, so the table is then not created.
        database?.execSQL(sqlString)
    }

    private fun ensureOpen() {
        if (database == null) {
            database = openDatabase(0)
            // The table is made here rather than in onCreate, on each fresh connection; IF NOT
            // EXISTS keeps existing rows.
            createTable("rakuten_analytics")
        }
    }

    /**
     * Returns the _id of the first row from a query with no ordering, or -1 when there is no
     * connection, the table is empty, the column is missing or parsing fails.
     */
    private fun getFirstRowId(): Long {
        val cursor =
            database?.query("rakuten_analytics", null, null, null, null,
                null, null)
        var lastId: Long = -1

        if (cursor == null) {
            return lastId
        } else if (cursor.moveToFirst()) {
            try {
                val colIndex = cursor.getColumnIndex("_id")
                if (colIndex >= 0) {
                    val data = cursor.getString(colIndex)
                    lastId = data.toLong()
                }
            } catch (e: Exception) {
                val exceptionHandler: ((Exception) -> Unit)? =
                    RealAnalyticsManager.errorHandler
                exceptionHandler?.invoke(
                    AnalyticsException("An error occurred while deleting payload in database.", e)
                )
                log.warn(e, "An error occurred while deleting payload in database.")
            }
        }
        cursor.close()
        return lastId
    }

    fun getDatabase(): SQLiteDatabase? {
        return database
    }

    /**
     *  Deletes  payload from the database.
     * @param max how many rows to remove starting from the row with the lowest id
     */
    override fun remove(max: Int): Boolean {
        ensureOpen()
        var status = true
        val firstRowId: Long = getFirstRowId()

        if (firstRowId < 0) {
            return false
        }
        // Example: first _id 10 and max 3 give ids 10, 11 and 12 to delete; an id that no longer
        // exists still uses up one of the max attempts.
        val lastRowId = firstRowId + max

        try {
            var counter = firstRowId

            //Delete rows from the database that have _id between the rowid of the first row and the calculated last row id
            while (counter < lastRowId) {
                val rowsDeleted = database?.delete(
                    "rakuten_analytics", "_id=" + counter,
                    null
                )
                // A null count means no connection and is not counted as a miss; any zero count
                // makes the method return false even if other ids were deleted.
                if (rowsDeleted != null && rowsDeleted == 0) {
                    log.debug(
                        "Tried to delete %d rows, but after %d rows no more rows were affected",
                        max,
                        rowsDeleted
                    )
                    status = false
                }
                counter++
            }
        } catch (e: SQLException) {
            val exceptionHandler: ((Exception) -> Unit)? =
                RealAnalyticsManager.errorHandler
            exceptionHandler?.invoke(
                AnalyticsException("Failed to delete all $max rows in the db", e)
            )
            log.error(e, "failed to delete all %d rows in the db", max)
        }
        return status
    }

    /**
     *  Loads payload from the database.
     *  @param max how many rows to read
     */
    override fun load(max: Int): Collection<String> {
        ensureOpen()

        val records = ArrayList<String>()
        val cursor =
            database?.query("rakuten_analytics", null, null, null, null, null, null)
        if (cursor != null) {
            // Counts every row in the table, not the rows returned, and is used only for the log
            // line.
            val numRows = DatabaseUtils.queryNumEntries(database, "rakuten_analytics").toInt()
            log.debug("Loaded %d records from db", numRows)

            val parametersColIndex = cursor.getColumnIndex("parameters")
            while (cursor.moveToNext()) {
                val parameters = cursor.getString(parametersColIndex)
                records.add(parameters)
                // Positions start at 0, so max 3 stops after position 2; a max of 0 or less still
                // returns one row when the table has any.
                if (cursor.position >= max - 1) {
                    break
                }
            }
            cursor.close()
        }

        return records
    }

    /**
     *  Deletes every payload from the database.
     */
    override fun clear() {
        ensureOpen()
        database?.delete("rakuten_analytics", null, null)
    }

    override fun closeDatabase() {
        if (database != null && database?.isOpen == true) {
            // Closes the helper's connection; nulling the field makes the next operation open a
            // new one.
            close()
            database = null
            log.debug("Database connection closed")
        }
    }

    /**
     *  Inserts payload into the database.
     *  @param data event data
     */
    override fun add(data: String) {
        ensureOpen()

        // Once the table reaches 5000 rows new payloads are dropped without any report.
        if (size() >= 5000) {
            return
        }

        // The lock lives in the companion object, so inserts from every instance of this class are
        // serialized.
        synchronized(lock) {
            val values = ContentValues()
            values.put("parameters", data)
            getDatabase()?.insert("rakuten_analytics", null, values)
        }
    }

    override fun size(): Int {
        ensureOpen()

        // Reports 0 when no connection could be opened.
        val numRows: Int = if (database == null) {
            0
        } else {
            DatabaseUtils.queryNumEntries(getDatabase(), "rakuten_analytics").toInt()
        }
        return numRows
    }

    /**
     * Both callbacks are empty; the schema is version 1 and the table is made by createTable.
     */
    override fun onCreate(sqliteDb: SQLiteDatabase) {}

    override fun onUpgrade(sqliteDb: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private val lock = Any()
    }
}
