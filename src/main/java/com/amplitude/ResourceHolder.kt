package com.amplitude

object ResourceHolder {

    val lazyValue: DataUrlParser by lazy { DataUrlParser }
}
