/*
 * Stand-in for the maker's common library (com.alteto.library.common), which no registry serves:
 * a small working replacement with only the member that this library calls.
 */
package com.alteto.library.common.utils

import android.content.Context

object AppUtil {
    /**
     * The app's version name from the PackageManager, "" where it has none.
     */
    @JvmStatic
    fun getVersionName(ctx: Context): String {
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }
}
