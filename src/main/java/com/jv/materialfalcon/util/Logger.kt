package com.jv.materialfalcon.util

// Logging hooks; all calls are currently no-ops.
object Logger {

    @JvmStatic
    fun logInfo(message: String?) {
    }

    /**
     * The throwable is non-null, unlike the message.
     */
    @JvmStatic
    fun logError(message: String?, throwable: Throwable) {
    }

    @JvmStatic
    fun log(message: String?) {
    }
}
