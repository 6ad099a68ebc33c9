package com.elriren.db.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.elriren.db.ElrirenDb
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
