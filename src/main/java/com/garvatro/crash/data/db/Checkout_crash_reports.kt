/*
 * Immutable row of the checkout_crash_reports table, in which exceptionMessage alone may be null.
 */
package com.garvatro.crash.data.db

public data class Checkout_crash_reports(
  public val id: String,
  public val timestamp: Long,
  public val message: String,
  public val stackTrace: String,
  public val exceptionMessage: String?,
  public val exceptionClass: String,
)
