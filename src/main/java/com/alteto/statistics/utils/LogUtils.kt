/*
 * Static logging helpers that pass messages to android.util.Log under the shared Statistics.TAG,
 * prefixing each with the caller's tag, and drop everything while enable is off.
 */
package com.alteto.statistics.utils

import android.util.Log

import com.alteto.statistics.Statistics

class LogUtils private constructor() {

    /**
     * The private constructor always throws, so only the companion members are usable.
     */
    init {
        throw Error("\u4e0d\u80fd\u521d\u59cb\u5316\u8be5\u5de5\u5177\u7c7b\uff01")
    }

    companion object {
        private val TAG = Statistics.TAG

        /**
         * Off by default, so nothing is logged until it is set true.
         */
        var enable = false

        /**
         * For example tag "Net" and msg "ok" give "Net:::ok".
         */
        private fun mix(tag: String, msg: String): String {
            return "$tag:::$msg"
        }

        fun v(tag: String, msg: String, tr: Throwable? = null) {
            if (!enable) return
            Log.v(TAG, mix(tag, msg), tr)
        }

        fun d(tag: String, msg: String, tr: Throwable? = null) {
            if (!enable) return
            Log.d(TAG, mix(tag, msg), tr)
        }

        fun i(tag: String, msg: String, tr: Throwable? = null) {
            if (!enable) return
            Log.i(TAG, mix(tag, msg), tr)
        }

        fun w(tag: String, msg: String, tr: Throwable? = null) {
            if (!enable) return
            Log.w(TAG, mix(tag, msg), tr)
        }

        fun e(tag: String, msg: String, tr: Throwable? = null) {
            if (!enable) return
            Log.e(TAG, mix(tag, msg), tr)
        }
    }

}
