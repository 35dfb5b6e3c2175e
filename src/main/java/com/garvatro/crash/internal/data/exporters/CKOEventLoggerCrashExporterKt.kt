package com.garvatro.crash.internal.data.exporters

/**
 * Type identifier attached to every crash event this exporter sends.
 */
private const val TYPE_IDENTIFIER_CRASH_DETECTED = "crash_detected"
private const val KEY_ENVIRONMENT = "environment"
private const val KEY_PRODUCT_NAME = "productName"
private const val KEY_PRODUCT_VERSION = "productVersion"
