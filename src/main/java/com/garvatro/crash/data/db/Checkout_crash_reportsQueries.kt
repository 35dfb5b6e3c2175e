/*
 * Wraps an SQL driver with typed access to the checkout_crash_reports table: it reads every row,
 * inserts one report and deletes reports by id. Reads return Query objects tied to the table name.
 * Each write then notifies listeners of that table so those queries can run again.
 */
package com.garvatro.crash.data.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class Checkout_crash_reportsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps each cursor row by column position, 0 to 5, into the caller's mapper; only column 4,
   * exceptionMessage, may be null.
   */
  public fun <T : Any> getAll(mapper: (
    id: String,
    timestamp: Long,
    message: String,
    stackTrace: String,
    exceptionMessage: String?,
    exceptionClass: String,
  ) -> T): Query<T> = Query(923652321, arrayOf("checkout_crash_reports"), driver,
      "checkout_crash_reports.sq", "getAll", """
  |SELECT *
  |FROM checkout_crash_reports
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!
    )
  }

  public fun getAll(): Query<Checkout_crash_reports> = getAll { id, timestamp, message,
      stackTrace, exceptionMessage, exceptionClass ->
    Checkout_crash_reports(
      id,
      timestamp,
      message,
      stackTrace,
      exceptionMessage,
      exceptionClass
    )
  }

  public fun insert(
    id: String,
    timestamp: Long,
    message: String,
    stackTrace: String,
    exceptionMessage: String?,
    exceptionClass: String,
  ) {
    // Bind indexes follow the column list order, so index 4 carries the nullable exceptionMessage.
    driver.execute(989227311, """
        |INSERT INTO checkout_crash_reports(
        |    id,
        |    timestamp,
        |    message,
        |    stackTrace,
        |    exceptionMessage,
        |    exceptionClass
        |)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, id)
          bindLong(1, timestamp)
          bindString(2, message)
          bindString(3, stackTrace)
          bindString(4, exceptionMessage)
          bindString(5, exceptionClass)
        }
    notifyQueries(989227311) { emit ->
      emit("checkout_crash_reports")
    }
  }

  public fun deleteByIds(id: Collection<String>) {
    // There is one placeholder per id, so three ids give three bound slots; the null identifier
    // keeps this statement, whose text changes with the count, from being cached.
    val idIndexes = createArguments(count = id.size)
    driver.execute(null, """
        |DELETE FROM checkout_crash_reports
        |WHERE id IN $idIndexes
        """.trimMargin(), id.size) {
      id.forEachIndexed { index, id_ ->
          bindString(index, id_)
      }
    }
    notifyQueries(1928949568) { emit ->
      emit("checkout_crash_reports")
    }
  }
}
