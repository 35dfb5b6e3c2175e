package com.garvatro.crash.internal

import com.garvatro.crash.internal.models.CrashReport

/**
 * Provides the interfaces for running local crash report caching.
 */
internal interface CheckoutCrashRepository {
    /**
     * Stores crash report object
     *
     * @param dto Represents a crash report object
     */
    suspend fun store(dto: CrashReport)

    /**
     * Synchronizes stored crash report objects with the chosen logger
     *
     * @param payload List representing a batch of crash reports
     */
    suspend fun sync(payload: List<CrashReport>): Int

    /**
     * Requests list of cached crash report objects
     *
     * @return list of cached crash report objects
     */
    suspend fun list(): List<CrashReport>

    /**
     * Removes cached crash report objects.
     *
     * @param items List representing a batch of crash reports
     */
    suspend fun delete(items: List<CrashReport>)
}
