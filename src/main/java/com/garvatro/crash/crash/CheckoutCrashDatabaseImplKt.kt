/*
 * Extensions on the database's KClass that let the public companion reach the internal schema and
 * constructor without exposing the implementation class.
 */
package com.garvatro.crash.crash

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garvatro.crash.CheckoutCrashDatabase
import kotlin.reflect.KClass

public val KClass<CheckoutCrashDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = CheckoutCrashDatabaseImpl.Schema

public fun KClass<CheckoutCrashDatabase>.newInstance(driver: SqlDriver): CheckoutCrashDatabase =
    CheckoutCrashDatabaseImpl(driver)
