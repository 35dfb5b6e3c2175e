package com.garvatro.crash.internal.data.exporters

/**
 * Internal CKOEventLoggerEnvironment enum to handle different environments
 * for the CKOEventLoggerCrashExporter.
 */
internal enum class CKOEventLoggerEnvironment(val key: String) {
    /**
     * The exporter compares only SANDBOX's key; any other string selects production.
     */
    SANDBOX("sandbox"),
    PRODUCTION("production"),
    STAGING("staging")
}
