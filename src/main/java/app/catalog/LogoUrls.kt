/*
 * Builds square channel logo URLs from the remote-config logo base, the channel's country and its
 * stream id. A single density flag, held in a delegated property, sets both the tier name and the
 * pixel size. It can also return a channel's own icon URL when one is set.
 */
package app.catalog

import android.content.res.Resources
import util.unsafeLazy
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.model.LiveChannel

object LogoUrls {
    private val highDensity: Boolean by unsafeLazy { provideHighDensity() }

    fun logoUrl(country: String?, streamId: String): String {
        // Both the pixel size and the tier name come from the same flag. E.g. at high density with
        // country 5 and stream 10 the URL is
        // base/logos_square_xhdpi_96/osp5-10_square_xhdpi_96.webp.
        val density = if (isHighDensity()) 96 else 64
        val cdn = RemoteConfigHolder.config.cdn
        val densityName = getLogoDensity()
        // A null country falls back to the literal 1.
        val geo = country ?: "1"
        return buildString {
            append(cdn.channelLogos)
            append("/logos_square_")
            append(densityName)
            append("_")
            append(density)
            append("/osp")
            append(geo)
            append("-")
            append(streamId)
            append("_square_")
            append(getLogoDensity())
            append("_")
            append(density)
            append(".webp")
        }
    }

    private fun provideHighDensity(): Boolean {
        // Throws ClassCastException if the provider does not return a Boolean.
        // ConstantProvider kind 3 (R8 lambda bag).
        return Resources.getSystem().displayMetrics.density >= 2.0f
    }

    fun getLogoDensity(): String {
        return if (isHighDensity()) "xhdpi" else "tvdpi"
    }

    fun channelIconUrl(channel: LiveChannel): String? {
        val streamUrl = channel.streamIcon
        // A blank or whitespace-only icon is treated as absent and gives null.
        return if (streamUrl != null && !streamUrl.isBlank()) streamUrl else null
    }

    fun isHighDensity(): Boolean {
        return highDensity
    }
}
