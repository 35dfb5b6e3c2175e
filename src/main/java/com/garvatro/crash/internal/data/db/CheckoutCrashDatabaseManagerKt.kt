package com.garvatro.crash.internal.data.db

import com.garvatro.crash.data.db.Checkout_crash_reports
import com.garvatro.crash.internal.models.CrashReport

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
