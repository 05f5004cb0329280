package com.jv.materialfalcon.util

// Logging hooks; all calls are currently no-ops.
object Logger {

    @JvmStatic
    fun logInfo(s: String?) {
    }

    /**
     * The throwable is non-null, unlike the message.
     */
    @JvmStatic
    fun logError(s: String?, throwable: Throwable) {
    }

    @JvmStatic
    fun log(s: String?) {
    }
}
