/*
 * Gives an image URL a name and a url. The name is the first eight bytes of a SHA-256 of the
 * payload.
 */
package com.amplitude

import java.security.MessageDigest

object DataUrlParser {

    /**
     * The media-type part may be empty. DOT_MATCHES_ALL lets the captured payload span line
     * breaks.
     */
    private val base64DataUrl = Regex("data:[^,]*;base64,(.*)", RegexOption.DOT_MATCHES_ALL)

    /**
     * The url value is the base64 payload of a data URL, or any other URL whole; the name is a
     * short hex hash of that value, so equal images share a name.
     */
    fun parse(imageUrl: String): ImageData {
        val payload = base64DataUrl.matchEntire(imageUrl)?.groupValues?.get(1) ?: imageUrl
        val hash = MessageDigest.getInstance("SHA-256").digest(payload.toByteArray())
        // Each byte prints as two lowercase hex digits, so the name has sixteen characters.
        val name = hash.take(8).joinToString("") { "%02x".format(it) }
        return ImageData(ImageData.Value(name), ImageData.Value(payload))
    }
}
