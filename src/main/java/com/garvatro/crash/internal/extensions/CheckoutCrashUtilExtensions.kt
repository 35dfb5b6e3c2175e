/*
 * Classifies the build from the app's debuggable flag and turns any Throwable into an Exception.
 */
package com.garvatro.crash.internal.extensions

import android.content.Context
import android.content.pm.ApplicationInfo

internal fun Context.isProductionBuild(): Boolean {
    return !isDebugBuild()
}

internal fun Context.isDebugBuild(): Boolean {
    return applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

internal fun Throwable.toException(): Exception {
    // An Exception is returned as is; other Throwables, such as Errors, become the cause of a new
    // Exception.
    return (this as? Exception) ?: Exception(this)
}
