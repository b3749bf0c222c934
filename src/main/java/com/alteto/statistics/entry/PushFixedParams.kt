/*
 * Builds a string map of fixed device fields (platform, brand, model and the value from
 * DeviceUtil.getSid) and serializes it through Statistics.bridge.
 */
package com.alteto.statistics.entry

import android.content.Context
import android.os.Build

import com.alteto.library.common.utils.DeviceUtil
import com.alteto.statistics.Statistics

class PushFixedParams private constructor(ctx: Context) : HashMap<String, String>() {
    init {
        put("platform", "and")
        put("brand", Build.BRAND)
        put("model", Build.MODEL)
        put("sid", DeviceUtil.getSid(ctx))
    }

    companion object {
        fun default(ctx: Context): PushFixedParams {
            return PushFixedParams(ctx)
        }
    }

    /**
     * Serialized again on every read, so entries added to the map later show up in the result.
     */
    val pushString: String
        get() = Statistics.bridge.mapToString(this)

}
