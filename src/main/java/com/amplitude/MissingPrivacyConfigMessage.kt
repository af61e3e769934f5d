/*
 * Invoking this object yields a fixed message for a missing privacy config.
 */
package com.amplitude

object MissingPrivacyConfigMessage : () -> String {

    override fun invoke(): String =
        "Missing privacy config in remote config"
}
