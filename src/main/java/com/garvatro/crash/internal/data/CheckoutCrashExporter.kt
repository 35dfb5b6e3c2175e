package com.garvatro.crash.internal.data

import com.garvatro.crash.internal.models.CrashReport

/**
 * The protocol for running the crash reporter with different logger functionality.
 */
internal interface CheckoutCrashExporter {
    /**
     * Record the crash report provided.
     *
     * @param report Represents the data captured from the caught exception.
     */
    suspend fun send(report: CrashReport): String

    /**
     * Record the crash reports provided.
     *
     * @param reportList List representing a batch of crash reports
     * @return List of the successfully recorded crash report ids.
     */
    suspend fun send(reportList: List<CrashReport>): List<String>
}
