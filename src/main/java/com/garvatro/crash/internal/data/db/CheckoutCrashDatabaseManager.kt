package com.garvatro.crash.internal.data.db

import com.garvatro.crash.data.db.Checkout_crash_reports
import com.garvatro.crash.data.db.Checkout_crash_reportsQueries
import com.garvatro.crash.internal.models.CrashReport

/**
 * Interface that defines what we need for interacting with the Checkout Crash Database SDK.
 * [reportDao] holds all the operations to access the database.
 */
internal interface CheckoutCrashDatabaseManager {

    /**
     * Generated SQLDelight query object through which every crash report read and write goes.
     */
    val reportDao: Checkout_crash_reportsQueries
}

/**
 * This is an extension function to transform a database model [Checkout_crash_reports]
 * into a [CrashReport] model that we use throughout the SDK
 */
@Suppress("MaxLineLength")
internal fun Checkout_crash_reports.toCrashReport(): CrashReport = CrashReport(
    id = this.id,
    timestamp = this.timestamp,
    message = this.message,
    stackTrace = this.stackTrace,
    exceptionMessage = this.exceptionMessage,
    exceptionClass = this.exceptionClass
)
