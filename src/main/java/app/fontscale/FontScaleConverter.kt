package app.fontscale

import app.cache.room.TypefaceResolver

/**
 * A [Converter] implementation which does conversion based on arrays. Assuming the arrays are
 * of same size with same index corresponding to each other. A typical use case would be to
 * create with pairs of sp-dp arrays and create an {@code Converter} which can convert from ranges
 * of sp and dp values. e.g.
 *
 * ```
 * val converter = FontScaleConverter(
 *  floatArrayOf(0f, 8f, 16f),
 *  floatArrayOf(0f, 16f, 32f)
 * )
 * ```
 */
class FontScaleConverter(val fromSpValues: FloatArray, val toDpValues: FloatArray) : Converter {

    init {
        // Unequal lengths would misalign the sp and dp pairs; an empty table leaves interpolation
        // no points.
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun spToDp(scaledPixels: Float): Float {
        return TypefaceResolver.interpolate(scaledPixels, fromSpValues, toDpValues)
    }

    override fun dpToSp(dp: Float): Float {
        // Uses the same tables with their roles swapped, so toDpValues becomes the input axis.
        return TypefaceResolver.interpolate(dp, toDpValues, fromSpValues)
    }

    /**
     * Compares array contents, not references, so converters built from equal tables are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) &&
                toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        // Hashes contents to stay consistent with equals.
        var result = fromSpValues.contentHashCode()
        result = 31 * result + toDpValues.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
                "fromSpValues=" +
                fromSpValues.contentToString() +
                ", toDpValues=" +
                toDpValues.contentToString() +
                "}"
    }
}
