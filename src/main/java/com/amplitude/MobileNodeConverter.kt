/*
 * Converts a tree of MobileNode values into SnapshotNode values whose attributes hold an inline
 * CSS style string plus id and data attributes. toWebNode walks the children first and then calls
 * buildNodeStyles for the node itself. When a node has an image URL, buildNodeStyles appends an
 * ImageContent entry to the caller's shared list. When a map is given, each node's attributes are
 * also stored in it under the node id. toImageCss later turns such image data into a class rule
 * whose name matches the class attribute set on the node.
 */
package com.amplitude

import android.graphics.Matrix

object MobileNodeConverter {

    /**
     * Appended last to a node's style when useFallbackStyles is set, so in the joined string these
     * follow any earlier declaration of the same property, such as background-color.
     */
    private val fallbackStyles: Map<String, String> = mapOf(
        "background-color" to "#DEDFE2",
        "background-image" to "url(https://static.amplitude.com/onenav/static/img/image-not-supported.svg)",
        "background-size" to "clamp(64px, 20%, 80%)",
        "background-repeat" to "no-repeat",
        "background-position" to "center",
        "border" to "dotted",
        "border-width" to "2px",
        "border-color" to "red",
    )

    /**
     * Returns one CSS rule for the class `identifier`, with the url value placed as the base64
     * payload of a WebP data URL, or as it is when it is a web address.
     */
    fun toImageCss(
        encodedImage: ImageData,
        identifier: String
    ): String {

        // Every image rule gets these; toStyleString with an empty suffix yields
        // "display:flex;align-items:stretch;..." with no spaces between declarations.
        val defaultStyles = buildStyleString(
            "display" to "flex",
            "align-items" to "stretch",
            "justify-content" to "center",
            "background-size" to "contain",
            "background-repeat" to "none"
        )

        val fileStyles = mutableListOf<String>().apply {
            // Only the single url compared here adds a background declaration; for any other url
            // the list stays empty and joinToString returns an empty string.
            if (encodedImage.url.value ==
                "https://static.amplitude.com/onenav/static/img/image-icon.svg"
            ) {
                add(
                    buildStyleString(
                        "background" to "#ebf5ff"
                    )
                )
            }
        }.joinToString("\n")
        // A value containing "://" is used as it is; otherwise it is prefixed as base64 WebP data.
        // Example: identifier "bg-a" and value "AAA" give ".bg-a { background-image:
        // url(data:image/webp;base64,AAA); display:flex;... }".
        return "." +
                identifier +
                " { " +
                "background-image: url(" +
                (if (encodedImage.url.value.contains("://")) "" else "data:image/webp;base64,") +
                encodedImage.url.value +
                "); " +
                defaultStyles + " " +
                fileStyles +
                "}"
    }

    /**
     * imageContent is shared by the whole recursion and grows by one entry per visited node that
     * has an image URL.
     */
    fun toWebNode(
        mobileNode: MobileNode,
        imageContent: ArrayList<ImageContent>,
        isChild: Boolean,
        styleBySelectorId: MutableMap<String, Map<String, String?>>? = null
    ): SnapshotNode {
        val children = mutableListOf<SnapshotNode>()
        // Children are converted only when isChild is true; with isChild false the result has an
        // empty childNodes list, and the subtree's images are never collected.
        if (isChild && mobileNode.children.isNotEmpty()) {
            mobileNode.children.forEach {
                children.add(
                    this.toWebNode(
                        it,
                        imageContent,
                        isChild = true,
                        styleBySelectorId = styleBySelectorId
                    )
                )
            }
        }
        // This runs after the children, so a child's image entries come before its parent's in
        // imageContent.
        val nodeStyles = this.buildNodeStyles(mobileNode, imageContent)
        // A repeated node id overwrites the earlier entry in the map.
        styleBySelectorId?.let { it[mobileNode.id] = nodeStyles }
        return SnapshotNode(
            id = mobileNode.id,
            type = mobileNode.type,
            attributes = nodeStyles,
            childNodes = children
        )
    }

    fun buildNodeStyles(
        mobileNode: MobileNode,
        imageContent: ArrayList<ImageContent>,
    ): Map<String, String?> {

        val images = mutableListOf<String>()
        // Set only when the clip origin is nonzero; it chooses between clip-path and overflow
        // below.
        var clip = false

        // A null color or a null opacity is dropped later by toStyleString.
        val styles =
            mutableMapOf<String, String?>(
                "background-color" to mobileNode.backgroundColor?.let { ColorFormatter.format(it) },
                "opacity" to mobileNode.opacity
            )
        // Shift the node back by the clip origin
        if (mobileNode.clipLeft != 0 || mobileNode.clipTop != 0) {
            // A clip origin of (10, 5) gives margin-top "-5px" and margin-left "-10px".
            styles["margin-top"] = "${-mobileNode.clipTop}px"
            styles["margin-left"] = "${-mobileNode.clipLeft}px"
            clip = true
        }

        // zoom is written in its string form, and only when it is non-null.
        mobileNode.zoom?.run { styles.put("zoom", "$this") }

        if (mobileNode.clipsContent) {
            // With a shifted origin, the visible area is cut out by clip-path: clipLeft 10,
            // clipTop 5, clipWidth 100, clipHeight 50 give "xywh(10px 5px 100px 50px)". Without a
            // shift, overflow:clip is enough.
            if (clip) {
                styles["clip-path"] = "xywh(${mobileNode.clipLeft}px ${mobileNode.clipTop}px ${mobileNode.clipWidth}px ${mobileNode.clipHeight}px)"
            } else {
                styles["overflow"] = "clip"
            }
        }

        val roundedCornerStyles = mutableMapOf<String, String?>(
            "border-top-left-radius" to null,
            "border-top-right-radius" to null,
            "border-bottom-right-radius" to null,
            "border-bottom-left-radius" to null
        )

        // Each number is printed in its string form followed by px.
        val coordinateStyles = buildStyleString(
            "position" to "absolute",
            "left" to "${mobileNode.left}px",
            "top" to "${mobileNode.top}px",
            "width" to "${mobileNode.width}px",
            "height" to "${mobileNode.height}px"
        )

        val extraStyles = mutableMapOf<String, String>()

        mobileNode.transform?.let { matrix ->
            if (!matrix.isIdentity) {
                // getValues fills the nine entries of the 3x3 matrix; the six affine ones are
                // reordered into CSS matrix(a, b, c, d, e, f) order: scaleX, skewY, skewX, scaleY,
                // transX, transY. An identity matrix adds no transform.
                val values = FloatArray(9).also { matrix.getValues(it) }
                extraStyles += "transform" to "matrix(" +
                        "${values[Matrix.MSCALE_X]}, " +
                        "${values[Matrix.MSKEW_Y]}, " +
                        "${values[Matrix.MSKEW_X]}, " +
                        "${values[Matrix.MSCALE_Y]}, " +
                        "${values[Matrix.MTRANS_X]}, " +
                        "${values[Matrix.MTRANS_Y]})"
                // CSS transforms default to the element's center; an origin of 0 0 makes the
                // matrix act from the top-left corner.
                extraStyles += "transform-origin" to "0 0"
            }
        }

        mobileNode.imageUrl?.let {
            val result = DataUrlParser.parse(it)
            // A parsed name "abc" gives the class "bg-abc"; the same name goes into imageContent,
            // so toImageCss can emit the matching rule.
            val classname = "bg-${result.name.value}"
            images.add(classname)
            imageContent.add(ImageContent(result, classname))

            // These stretch the image to fill the node's box exactly.
            extraStyles += "background-repeat" to "no-repeat"
            extraStyles += "background-position" to "center"
            extraStyles += "background-size" to "100% 100%"
        }

        // Each fragment ends with a semicolon, so plain concatenation is valid. When a property
        // appears twice, for example background-repeat from both the image and the fallback
        // styles, the later declaration wins.
        val styleString = coordinateStyles
            .mergeStyles(extraStyles.toStyleString(""))
            .mergeStyles(roundedCornerStyles.toStyleString("px"))
            .mergeStyles(styles.toStyleString(""))
            .mergeStyles(
                if (mobileNode.useFallbackStyles) {
                    fallbackStyles.toStyleString("")
                } else {
                    ""
                }
            )

        // id and mobile-id both hold mobileId. Null values stay in the map as entries. The
        // resource name goes through the three ResourceNameSanitizer replacements in turn.
        val baseAttributes = mutableMapOf<String, String?>(
            "id" to mobileNode.mobileId,
            "style" to styleString,
            "data-view-class" to mobileNode.viewClass,
            "mobile-id" to mobileNode.mobileId,
            "data-resource-name" to mobileNode.resourceName?.replace(ResourceNameSanitizer.firstPattern, ResourceNameSanitizer.replacement)?.replace(ResourceNameSanitizer.secondPattern, ResourceNameSanitizer.replacement)?.replace(ResourceNameSanitizer.thirdPattern, ResourceNameSanitizer.replacement)
        )

        // Iframe nodes get two extra attributes on top of the shared ones.
        if (mobileNode.type == "iframe") {
            baseAttributes["sandbox"] = "allow-same-origin"
            baseAttributes["scrolling"] = "no"
        }

        // Nodes without an image carry no class attribute at all.
        if (images.isNotEmpty()) {
            baseAttributes["class"] = images.joinToString(" ")
        }

        mobileNode.handler?.let {
            // The handler is stored in its string form.
            baseAttributes["data-handler"] = "$it"
        }

        return baseAttributes
    }

    // Entries with a null value are left out
    private fun Map<String, Any?>.toStyleString(suffix: String): String {
        // Example: {a=1, b=null} with suffix "px" gives "a:1px;". The suffix follows each value.
        return this.entries.fold("") { declarations, entry ->
            if (entry.value != null) "$declarations${entry.key}:${entry.value}$suffix;" else declarations
        }
    }

    private fun String.mergeStyles(second: String): String {
        return "$this$second"
    }

    private fun buildStyleString(vararg pairs: Pair<String, String>): String {
        if (pairs.isEmpty()) return ""

        // mapOf keeps insertion order; a repeated key keeps its first position but takes the last
        // value.
        val map = mapOf(*pairs)
        return map.toStyleString("")
    }
}
