/*
 * Shared string constants naming the crash event type and the event property keys.
 */
package com.garvatro.crash.internal.data.exporters

internal const val TYPE_IDENTIFIER_CRASH_DETECTED = "crash_detected"
internal const val KEY_ENVIRONMENT = "environment"
internal const val KEY_PRODUCT_NAME = "productName"
internal const val KEY_PRODUCT_VERSION = "productVersion"
