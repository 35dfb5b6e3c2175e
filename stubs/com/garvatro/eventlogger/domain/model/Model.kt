// Stand-in for the maker's event-logger models, which no registry serves: only what
// CKOEventLoggerCrashExporter builds.
package com.garvatro.eventlogger.domain.model

import android.content.Context
import com.garvatro.eventlogger.Environment

enum class MonitoringLevel { DEBUG, INFO, WARN, ERROR }

data class MessageEvent(
    val level: MonitoringLevel,
    val typeIdentifier: String,
    val message: String,
    val throwable: Throwable?,
    val properties: Map<String, Any>,
)

data class RemoteProcessorConfig(val environment: Environment, val floatToIntegers: Boolean)

data class RemoteProcessorMetadata(
    val appPackageName: String,
    val environment: String,
    val productName: String,
    val productVersion: String,
) {
    companion object {
        fun from(context: Context, environment: String, productName: String, productVersion: String) =
            RemoteProcessorMetadata(context.packageName, environment, productName, productVersion)
    }
}
