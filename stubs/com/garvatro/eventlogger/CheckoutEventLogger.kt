// Stand-in for the maker's event logger, which no registry serves: only the members that
// CKOEventLoggerCrashExporter calls, with a local stand-in for the remote logging service.
package com.garvatro.eventlogger

import com.garvatro.eventlogger.domain.model.MessageEvent
import com.garvatro.eventlogger.domain.model.MonitoringLevel
import com.garvatro.eventlogger.domain.model.RemoteProcessorConfig
import com.garvatro.eventlogger.domain.model.RemoteProcessorMetadata
import java.util.Collections

enum class Environment { PRODUCTION, SANDBOX }

class CheckoutEventLogger(private val productName: String) {
    private var localLevel: MonitoringLevel? = null
    private var remote: Pair<RemoteProcessorConfig, RemoteProcessorMetadata>? = null

    fun enableLocalProcessor(level: MonitoringLevel) {
        localLevel = level
    }

    fun enableRemoteProcessor(config: RemoteProcessorConfig, metadata: RemoteProcessorMetadata) {
        remote = config to metadata
    }

    /** The local processor prints events at or above its level; the remote one hands each on. */
    fun logEvent(vararg events: MessageEvent) {
        for (event in events) {
            if (localLevel?.let { event.level >= it } == true) {
                println("[$productName] ${event.level} ${event.typeIdentifier}: ${event.message} ${event.properties}")
            }
            remote?.let { (config, metadata) ->
                RemoteLoggingService.received += RemoteLoggingService.Delivery(config.environment, metadata, event)
            }
        }
    }
}

/** Stand-in for the remote logging service: keeps each event with what it came under. */
object RemoteLoggingService {
    data class Delivery(val environment: Environment, val metadata: RemoteProcessorMetadata, val event: MessageEvent)

    val received: MutableList<Delivery> = Collections.synchronizedList(mutableListOf())
}
