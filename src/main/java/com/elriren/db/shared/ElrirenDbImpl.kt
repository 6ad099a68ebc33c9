/*
 * Builds the database object over a driver and holds the version-1 schema. ElrirenDb's companion
 * reaches this class only through the schema and newInstance extensions, and each instance passes
 * its own driver to its SessionQueries.
 */
package com.elriren.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.elriren.db.ElrirenDb
import com.elriren.db.SessionQueries
import kotlin.reflect.KClass

/**
 * Backs ElrirenDb.Schema; every call returns the same object.
 */
internal val KClass<ElrirenDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = ElrirenDbImpl.Schema

/**
 * Backs ElrirenDb(driver); each call builds a fresh instance.
 */
internal fun KClass<ElrirenDb>.newInstance(driver: SqlDriver): ElrirenDb =
    ElrirenDbImpl(driver)

internal class ElrirenDbImpl(
  driver: SqlDriver
) : TransacterImpl(driver), ElrirenDb {
  override val sessionQueries: SessionQueries = SessionQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Has no IF NOT EXISTS, so create must run on a database that lacks the table; a second run
      // fails.
      driver.execute(null, """
          |CREATE TABLE session_snapshot (
          |    id INTEGER PRIMARY KEY,
          |    saved_at INTEGER NOT NULL,
          |    state_json TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Does nothing for any version pair, so the table keeps its version-1 layout.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
