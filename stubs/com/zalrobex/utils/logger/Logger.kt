// Stands in for the measurement SDK's logger (com.zalrobex.utils.logger.Logger), which is not in
// this tree: it writes to the Android log only.
package com.zalrobex.utils.logger

import android.util.Log

object Logger {
    class Tagged internal constructor(private val tag: String) {
        fun info(message: String) {
            Log.i(tag, message)
        }
    }

    fun tag(tag: String): Tagged = Tagged(tag)

    fun info(message: String) {
        Log.i("WeplanSdk", message)
    }

    fun error(throwable: Throwable, message: String) {
        Log.e("WeplanSdk", message, throwable)
    }
}
