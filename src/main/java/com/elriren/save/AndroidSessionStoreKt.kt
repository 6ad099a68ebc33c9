/*
 * Builds the Android SessionStore by opening an SQLDelight SQLite database with the generated
 * schema, and stamps each save with the system clock in milliseconds.
 */
@file:JvmName("AndroidSessionStoreKt")

package com.elriren.save

import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.elriren.db.ElrirenDb

/**
 * The driver opens the file with this name, so changing it would point later loads at a new, empty
 * database.
 */
private const val DATABASE_NAME = "elriren.db"

/**
 * Ouvre le [SessionStore] Android sur la base `elriren.db`, horodaté par l'horloge système.
 */
fun createSessionStore(context: Context): SessionStore =
    SessionStore(
        db = ElrirenDb(
            driver = AndroidSqliteDriver(
                schema = ElrirenDb.Schema,
                context = context,
                name = DATABASE_NAME,
            ),
        ),
        now = { System.currentTimeMillis() },
    )
