/*
 * Turns a caught exception into a flat record (random id, capture time, caller message, rendered
 * stack trace, exception message and class name) and can later rebuild a throwable from it. from
 * fills the record, and toThrowable parses each stack-trace text line back into StackTraceElements
 * with TRACE_REGEX, dropping lines that do not match. The rebuilt exception is a RuntimeException
 * whose message carries the original class name.
 */
package com.garvatro.crash.internal.models

import java.util.UUID

/**
 * JVM Constants
 */
private const val JVM_NATIVE_METHOD_LINE_NUMBER = -2

/**
 * Internal data representation of an intercepted crash event.
 * Handles extraction of details from a Throwable and its reconstruction.
 */
internal data class CrashReport(
    val id: String,
    val timestamp: Long,
    val message: String,
    val stackTrace: String,
    val exceptionMessage: String?,
    val exceptionClass: String,
) {
    companion object {
        /**
         * Matches frame lines such as "at com.x.Foo.bar(Foo.kt:12)", capturing "com.x.Foo.bar" and
         * "Foo.kt:12"; header and "Caused by" lines do not match.
         */
        private val TRACE_REGEX = Regex("""^\s*at\s+([^(]+)\(([^)]+)\)$""")

        fun from(
            exception: Exception,
            message: String,
        ) = CrashReport(
            id = UUID.randomUUID().toString(),
            timestamp = System.currentTimeMillis(),
            message = message,
            stackTrace = exception.stackTraceToString(),
            exceptionMessage = exception.message,
            exceptionClass = exception.javaClass.name,
        )
    }

    /**
     * Reconstructs a Throwable from the stored report details.
     */
    fun toThrowable(): Throwable {
        val reconstructedException =
            RuntimeException("$exceptionClass: ${exceptionMessage ?: "No exception message"}")

        val parsedStackTrace =
            stackTrace
                .lines()
                .mapNotNull { parseStackTraceLine(it) }
                .toTypedArray()

        // If no line parses, the exception keeps the trace recorded when it was created here
        // rather than an empty one.
        if (parsedStackTrace.isNotEmpty()) {
            reconstructedException.stackTrace = parsedStackTrace
        }

        return reconstructedException
    }

    private fun parseStackTraceLine(line: String): StackTraceElement? {
        val result = TRACE_REGEX.find(line) ?: return null

        val (classAndMethod, sourceInfo) = result.destructured
        // "com.x.Foo.bar" splits into class "com.x.Foo" and method "bar"; a name without a dot is
        // dropped.
        val lastDot = classAndMethod.lastIndexOf('.')

        if (lastDot == -1) return null

        val className = classAndMethod.substring(0, lastDot)
        val methodName = classAndMethod.substring(lastDot + 1)

        // Defaults: no file name and an unknown line number
        var fileName: String? = null
        var lineNumber = -1

        when {
            // "Native Method" keeps no file name, and "Unknown Source" keeps both defaults.
            sourceInfo == "Native Method" -> {
                lineNumber = JVM_NATIVE_METHOD_LINE_NUMBER
            }

            sourceInfo != "Unknown Source" -> {
                val colonIndex = sourceInfo.lastIndexOf(':')
                if (colonIndex > -1) {
                    fileName = sourceInfo.substring(0, colonIndex)
                    lineNumber = sourceInfo.substring(colonIndex + 1).toIntOrNull() ?: -1
                } else {
                    fileName = sourceInfo
                }
            }
        }

        return StackTraceElement(className, methodName, fileName, lineNumber)
    }
}
