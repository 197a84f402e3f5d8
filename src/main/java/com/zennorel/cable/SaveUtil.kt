package com.zennorel.cable

import android.content.Context
import android.os.Build
import java.io.File

object SaveUtil {
    private val SU_DIRS = arrayOf(
        "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/data/local/xbin/", "/data/local/bin/",
        "/data/local/", "/system/sd/xbin/", "/system/bin/failsafe/"
    )

    /**
     * The risk check: true when the device shows root, that is a test-keys build or an su binary
     * in one of the usual folders.
     */
    fun isDanger(context: Context): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_DIRS.any { File(it, "su").exists() }
}
