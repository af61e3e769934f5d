package com.amplitude

import android.graphics.Matrix

/**
 * A captured mobile view: its place, look and identity, with its child views.
 */
data class MobileNode(
    val id: String,
    val type: String,
    val children: List<MobileNode> = emptyList(),
    val backgroundColor: Int? = null,
    val opacity: String? = null,
    val clipLeft: Int = 0,
    val clipTop: Int = 0,
    val clipWidth: Int = 0,
    val clipHeight: Int = 0,
    val zoom: Float? = null,
    val clipsContent: Boolean = false,
    val left: Int = 0,
    val top: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val transform: Matrix? = null,
    val imageUrl: String? = null,
    val useFallbackStyles: Boolean = false,
    val mobileId: String? = null,
    val viewClass: String? = null,
    val resourceName: String? = null,
    val handler: String? = null
)
