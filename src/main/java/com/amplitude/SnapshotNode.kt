/*
 * A tree node whose attribute values may be null, holding child nodes.
 */
package com.amplitude

data class SnapshotNode(
    val id: String,
    val type: String,
    val attributes: Map<String, String?>,
    val childNodes: List<SnapshotNode>
)
