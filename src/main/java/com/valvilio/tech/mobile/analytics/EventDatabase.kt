/*
 * A SQLite open helper that is also the string payload queue. `createDatabase` always returns a
 * `PayloadDatabase` under the given file name.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class EventDatabase(
  context: Context?,
  name: String?,
  factory: SQLiteDatabase.CursorFactory?,
  version: Int
) : SQLiteOpenHelper(context, name, factory, version), EventPayloadQueue<String> {

  companion object {
    fun createDatabase(context: Context, name: String): EventDatabase {
      return PayloadDatabase(context, name)
    }
  }
}
