/*
 * Invoking this object yields a fixed message for a missing session replay config.
 */
package com.amplitude

object MissingSessionReplayConfigMessage : () -> String {

    override fun invoke(): String =
        "Missing session replay config in remote config"
}
