package com.garvatro.crash

import android.content.Context
import com.garvatro.crash.internal.CheckoutCrashGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CheckoutCrashClientFactory {
    /**
     * Creates a CheckoutCrashClient instance.
     *
     * @param context Android application context.
     * @param config CheckoutCrashConfig with environment, productName,
     * productVersion, deliveryBatchSize, isBackgroundSync, and backgroundSyncInterval.
     * @param interceptors List of CheckoutCrashInterceptor for modifying or discarding crash events.
     * @param scope Coroutine scope for async operations, default is IO dispatcher.
     * @return CheckoutCrashClient to report errors.
     */
    fun create(
        context: Context,
        config: CheckoutCrashConfig,
        interceptors: List<CheckoutCrashInterceptor> = emptyList(),
        scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    ): CheckoutCrashClient {
        // Each call builds a separate graph. The default scope uses SupervisorJob, so one failed
        // child coroutine does not cancel the others.
        val graph = CheckoutCrashGraph(context, config, interceptors, scope)
        return graph.client()
    }
}
