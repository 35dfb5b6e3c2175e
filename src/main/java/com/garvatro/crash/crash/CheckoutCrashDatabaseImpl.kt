/*
 * Creates and opens a database holding one table of checkout crash reports on a SqlDriver, with
 * extension members on the CheckoutCrashDatabase class reference exposing its schema and a
 * factory. Schema.create must run on an empty database before the queries object can find its
 * table.
 */
package com.garvatro.crash.crash

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garvatro.crash.CheckoutCrashDatabase
import com.garvatro.crash.data.db.Checkout_crash_reportsQueries
import kotlin.reflect.KClass

public val KClass<CheckoutCrashDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = CheckoutCrashDatabaseImpl.Schema

public fun KClass<CheckoutCrashDatabase>.newInstance(driver: SqlDriver): CheckoutCrashDatabase =
    CheckoutCrashDatabaseImpl(driver)

internal class CheckoutCrashDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), CheckoutCrashDatabase {
  object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The null identifier leaves the statement uncached, and 0 says it binds no parameters;
      // because id is the primary key, inserting a duplicate id fails.
      driver.execute(null, """
          |CREATE TABLE checkout_crash_reports (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    timestamp INTEGER NOT NULL,
          |    message TEXT NOT NULL,
          |    stackTrace TEXT NOT NULL,
          |    exceptionMessage TEXT,
          |    exceptionClass TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    /**
     * The schema is only at version 1, so no version has steps to replay and migrate runs no
     * statements.
     */
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }

  // Built from the same driver passed to TransacterImpl.
  override val checkout_crash_reportsQueries: Checkout_crash_reportsQueries =
      Checkout_crash_reportsQueries(driver)
}
