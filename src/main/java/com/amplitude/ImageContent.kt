package com.amplitude

/**
 * An image of the tree and the class name that its element carries; toImageCss makes its rule.
 */
data class ImageContent(val imageData: ImageData, val className: String)
