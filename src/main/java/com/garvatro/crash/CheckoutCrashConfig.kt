package com.garvatro.crash

/**
 * Plain data holder with no validation, so a zero or negative batch size or a null interval passes
 * through unchecked.
 */
data class CheckoutCrashConfig(
    /**
     * The environment of the product as string. */
    val environment: String,
    /**
     * The name of the product using the SDK. */
    val productName: String,
    /**
     * The version of the product using the SDK. */
    val productVersion: String,
    /**
     * The number of crash reports that will be sent at once. Default value is 5*/
    val deliveryBatchSize: Int = 5,
    /**
     * Indicates whether background sync is enabled.
     * Default value is false. */
    val isBackgroundSync: Boolean = false,
    /**
     * The interval for background sync.
     * This value is only meaningful if isBackgroundSync is true.
     * Default value is null.
     */
    val backgroundSyncInterval: Long? = null
)
