/*
 * Stand-in for the maker's common library (com.alteto.library.common), which no registry serves:
 * a small working replacement with only the member that this library calls.
 */
package com.alteto.library.common.utils

import android.content.Context
import android.provider.Settings

object DeviceUtil {
    /**
     * The device's id, Settings.Secure.ANDROID_ID, "" where there is none.
     */
    @JvmStatic
    fun getSid(ctx: Context): String {
        return Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
