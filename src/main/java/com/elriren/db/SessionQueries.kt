/*
 * Runs three SQL statements on session_snapshot: reading the newest row, inserting or replacing a
 * row, and deleting every row. Both writes notify session_snapshot listeners, so lastSnapshot
 * queries re-run afterwards.
 */
package com.elriren.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

class SessionQueries(
  driver: SqlDriver
) : TransacterImpl(driver) {
  /**
   * Picks the row with the largest saved_at. An empty table yields no row, and rows with equal
   * saved_at come back in no set order.
   */
  public fun <T : Any> lastSnapshot(mapper: (
    id: Long,
    saved_at: Long,
    state_json: String
  ) -> T): Query<T> = Query(809300064, arrayOf("session_snapshot"), driver, "Session.sq",
      "lastSnapshot", "SELECT id, saved_at, state_json FROM session_snapshot ORDER BY saved_at DESC LIMIT 1") {
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun lastSnapshot(): Query<Session_snapshot> = lastSnapshot { id, saved_at, state_json ->
    Session_snapshot(
      id,
      saved_at,
      state_json
    )
  }

  public fun saveSnapshot(
    id: Long?,
    saved_at: Long,
    state_json: String
  ): QueryResult<Long> {
    val result = driver.execute(-1829615545, """
        |INSERT OR REPLACE INTO session_snapshot(id, saved_at, state_json)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          // A null id binds NULL, so SQLite assigns a new rowid; an existing id replaces that row.
          bindLong(0, id)
          bindLong(1, saved_at)
          bindString(2, state_json)
        }
    notifyQueries(-1829615545) { emit ->
      emit("session_snapshot")
    }
    return result
  }

  public fun clearSnapshots(): QueryResult<Long> {
    val result = driver.execute(83839944, """DELETE FROM session_snapshot""", 0)
    notifyQueries(83839944) { emit ->
      emit("session_snapshot")
    }
    return result
  }
}
