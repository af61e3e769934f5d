/*
 * Pairs an image's hashed name with its url, each wrapped in Value.
 */
package com.amplitude

data class ImageData(val name: Value, val url: Value) {

    data class Value(val value: String)
}
