/*
 * Public face of the crash-report database, exposing report-table queries and transactions; its
 * companion forwards schema access and construction to the internal implementation through KClass
 * extensions.
 */
package com.garvatro.crash

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garvatro.crash.crash.newInstance
import com.garvatro.crash.crash.schema
import com.garvatro.crash.data.db.Checkout_crash_reportsQueries

interface CheckoutCrashDatabase : Transacter {
    val checkout_crash_reportsQueries: Checkout_crash_reportsQueries

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = CheckoutCrashDatabase::class.schema

        /**
         * Allows CheckoutCrashDatabase(driver) construction without naming the implementation
         * class.
         */
        operator fun invoke(driver: SqlDriver): CheckoutCrashDatabase =
            CheckoutCrashDatabase::class.newInstance(driver)
    }
}
