package com.amplitude

enum class ImageFormat {
    WEBP
}
