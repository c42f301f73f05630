/*
 * Decides whether a codec counts as an affected MediaTek decoder. The device must report mt8696 in
 * Build.HARDWARE, and the codec name must contain mtk or mediatek, ignoring case. The debug
 * override always returns false, so it adds no devices or codecs.
 */
package com.drareza.player

import android.content.Context
import android.os.Build
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

/** Detects affected MediaTek devices and their MediaTek codecs. */
object MediaTekAvcGuard {
    fun isAffectedDevice(context: Context): Boolean =
        Build.HARDWARE.contains("mt8696") || isForcedForDebug(context)

    fun isMediaTekCodec(context: Context, codecInfo: MediaCodecInfo?): Boolean {
        if (codecInfo == null || !isAffectedDevice(context)) return false
        val name = codecInfo.name
        return name.contains("mtk", ignoreCase = true) ||
            name.contains("mediatek", ignoreCase = true) ||
            (isForcedForDebug(context) && !codecInfo.softwareOnly)
    }

    /** Debug override; always off. */
    private fun isForcedForDebug(context: Context): Boolean = false
}
