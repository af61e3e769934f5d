/*
 * Turns an Android ARGB colour int into CSS hex, with alpha last.
 */
package com.amplitude

object ColorFormatter {

    /**
     * An Android ARGB colour as CSS #RRGGBBAA, so 0x80FF0000 gives "#FF000080".
     */
    fun format(color: Int): String = "#%06X%02X".format(color and 0xFFFFFF, color ushr 24)
}
