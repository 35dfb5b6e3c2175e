package com.garvatro.crash.internal.data.db

import android.content.Context

import app.cash.sqldelight.driver.android.AndroidSqliteDriver

import com.garvatro.crash.CheckoutCrashDatabase
import com.garvatro.crash.data.db.Checkout_crash_reportsQueries

/**
 * This is an implementation of [CheckoutCrashDatabaseManager] that uses SQLDelight to interact
 * with the database.
 */
internal class SqlDelightCheckoutCrashDatabaseManager(
    context: Context,
    dbName: String = "checkout-crash.db"
) : CheckoutCrashDatabaseManager {

    private val driver: AndroidSqliteDriver
    private val database: CheckoutCrashDatabase

    override val reportDao: Checkout_crash_reportsQueries

    init {
        // The driver opens or creates the file named dbName with the database's schema, so a
        // different dbName starts from an empty database.
        driver = AndroidSqliteDriver(CheckoutCrashDatabase.Schema, context, dbName)
        // The database must be built on the driver before its queries exist.
        database = CheckoutCrashDatabase(driver)
        reportDao = database.checkout_crash_reportsQueries
    }
}
