package com.garvatro.crash.internal.data.db

import com.garvatro.crash.data.db.Checkout_crash_reportsQueries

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
