package com.elriren.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.elriren.db.shared.newInstance
import com.elriren.db.shared.schema

interface ElrirenDb : Transacter {
    val sessionQueries: SessionQueries

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = ElrirenDb::class.schema

        /**
         * Returns a new ElrirenDbImpl over the driver; the tables are created only by
         * Schema.create.
         */
        operator fun invoke(driver: SqlDriver): ElrirenDb = ElrirenDb::class.newInstance(driver)
    }
}
