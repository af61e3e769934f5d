/*
 * Supplies patterns that flatten a resource name, so "com.example:id/login_button" becomes
 * "com_example_id_login_button".
 */
package com.amplitude

/**
 * Applied in order, the patterns turn '.', ':' and '/' of a resource name into the replacement.
 */
object ResourceNameSanitizer {
    val firstPattern = Regex("\\.")
    val secondPattern = Regex(":")
    val thirdPattern = Regex("/")
    const val replacement = "_"
}
