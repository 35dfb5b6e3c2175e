package com.garvatro.crash.internal.data.exporters

import android.content.Context

import com.garvatro.crash.internal.CheckoutCrashLogger
import com.garvatro.crash.internal.data.CheckoutCrashExporter
import com.garvatro.crash.internal.extensions.isDebugBuild
import com.garvatro.crash.internal.models.CrashReport
import com.garvatro.eventlogger.CheckoutEventLogger
import com.garvatro.eventlogger.Environment
import com.garvatro.eventlogger.domain.model.MessageEvent
import com.garvatro.eventlogger.domain.model.MonitoringLevel
import com.garvatro.eventlogger.domain.model.RemoteProcessorConfig
import com.garvatro.eventlogger.domain.model.RemoteProcessorMetadata

/**
 * Type identifier attached to every crash event this exporter sends.
 */
private const val TYPE_IDENTIFIER_CRASH_DETECTED = "crash_detected"
private const val KEY_ENVIRONMENT = "environment"
private const val KEY_PRODUCT_NAME = "productName"
private const val KEY_PRODUCT_VERSION = "productVersion"

/**
 * CKOEventLoggerCrashExporter is a crash exporter implementation
 * that uses the CKOEventLogger SDK to log crash reports as message events.
 */
internal class CKOEventLoggerCrashExporter(
    context: Context,
    environment: String,
    productName: String,
    productVersion: String,
    properties: Map<String, String>? = null,
    private val client: CheckoutEventLogger = CheckoutEventLogger(productName),
    private val logger: CheckoutCrashLogger?
) : CheckoutCrashExporter {

    /**
     * Caller properties are added last, so a caller key such as "environment" replaces the
     * constructor value; every event shares this same map.
     */
    private val propertiesMap = mapOf(
        KEY_ENVIRONMENT to environment,
        KEY_PRODUCT_NAME to productName,
        KEY_PRODUCT_VERSION to productVersion
    ) + (properties ?: emptyMap())

    init {
        // enable debug logs for debuggable builds
        if (context.isDebugBuild()) {
            client.enableLocalProcessor(MonitoringLevel.DEBUG)
        }
        // setup the remote processor
        setupRemoteProcessor(context, environment, productName, productVersion)
    }

    /**
     * Sends a single crash report using CKOEventLogger.
     */
    override suspend fun send(report: CrashReport): String {
        val messageEvent = buildMessageEvent(report)
        // The id is returned once the event is handed to the client, whatever happens to delivery
        // afterwards.
        client.logEvent(messageEvent)
        return report.id
    }

    /**
     * Sends a list of crash reports using CKOEventLogger.
     */
    override suspend fun send(reportList: List<CrashReport>): List<String> {
        val messageEvents = reportList.map { report ->
            buildMessageEvent(report)
        }
        // All events go out in one call. The returned ids keep the input order, and an empty list
        // gives an empty list.
        client.logEvent(*messageEvents.toTypedArray())
        return reportList.map { it.id }
    }

    /**
     * Builds a MessageEvent from a [CrashReport].
     */
    private fun buildMessageEvent(report: CrashReport): MessageEvent {
        val messageEvent = MessageEvent(
            level = MonitoringLevel.ERROR,
            typeIdentifier = TYPE_IDENTIFIER_CRASH_DETECTED,
            message = report.message,
            throwable = report.toThrowable(),
            properties = propertiesMap
        )
        // Event details are logged only when a logger was supplied.
        logger?.log("MessageEvent: $messageEvent")
        return messageEvent
    }

    /**
     * Sets up the remote processor for CKOEventLogger.
     * It determines the environment and sets the appropriate configuration.
     */
    private fun setupRemoteProcessor(
        context: Context,
        environment: String,
        productName: String,
        productVersion: String
    ) {
        val remoteProcessorMetadata = RemoteProcessorMetadata.from(context, environment, productName, productVersion)

        // Determine the environment based on the provided parameter and build type
        val env = when {
            // Production only when the environment is not "sandbox" and the app is not debuggable.
            // For example, "staging" on a release build goes to PRODUCTION, and any value on a
            // debuggable build goes to SANDBOX.
            environment != CKOEventLoggerEnvironment.SANDBOX.key && !context.isDebugBuild() -> Environment.PRODUCTION
            else -> Environment.SANDBOX
        }
        // Configure the remote processor with the determined environment
        val config = RemoteProcessorConfig(environment = env, floatToIntegers = false)
        client.enableRemoteProcessor(config, remoteProcessorMetadata)
    }
}
