package com.drareza.player

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Off-air slate detection by perceptual hashing on plain Bitmaps.
 *
 * Two reference hashes are compared:
 * - **dHash 9×8** of the frame scaled to 64×36,
 * - **center hash 8×8** of the 10%-inset center: mean-thresholded 4×4 cell averages of a 32×32 scale.
 */
object OffAirSlateFingerprint {

    /** Reference dHash of the off-air slate. */
    private const val REF_DHASH_64X36 = 0x9F97B62C3637B7FFUL

    /** Reference center hash of the same slate (10% inset, 8×8). */
    private const val REF_PHASH_CENTER_64X36 = 0x0000EFFFFF030303UL

    /** Max Hamming distance to [REF_DHASH_64X36] for a match. */
    const val DHASH_MAX_HAMMING = 24

    /** Max Hamming distance to [REF_PHASH_CENTER_64X36] for a match. */
    const val PHASH_MAX_HAMMING = 12

    const val TAG = "OFF_AIR_SLATE_DETECT"

    data class MatchResult(
        val matched: Boolean,
        val dhash64x36: ULong,
        val phashCenter64x36: ULong,
        val dhashHamming: Int,
        val phashHamming: Int,
        val sampleWidth: Int,
        val sampleHeight: Int,
    )

    /** dHash 9×8 of the full frame scaled to 64×36. */
    fun dhash64x36(source: Bitmap): ULong =
        dhash(scaleTo(source, 64, 36), gridW = 9, gridH = 8)

    /** 8×8 center hash of the frame after a 10% inset on each side. */
    fun phashCenter64x36(source: Bitmap): ULong {
        val w = source.width
        val h = source.height
        /**
         * Inset example: 1920×1080 gives ix=192 and iy=108, cropping to 1536×864.
         */
        val ix = (w * 0.10f).toInt()
        val iy = (h * 0.10f).toInt()
        val cropped = Bitmap.createBitmap(source, ix, iy, w - ix * 2, h - iy * 2)
        val phSrc = scaleTo(cropped, 64, 36)
        /**
         * createBitmap may return source itself when the crop spans the whole frame, for example
         * when w and h are below 10 and the inset rounds to zero; recycling it then would destroy
         * the caller's bitmap.
         */
        if (cropped !== source) cropped.recycle()
        return phash(phSrc, 8)
    }

    /** Compares [bitmap] against both reference hashes. */
    fun analyze(bitmap: Bitmap): MatchResult {
        val dh = dhash64x36(bitmap)
        val ph = phashCenter64x36(bitmap)
        val dd = hamming64(dh, REF_DHASH_64X36)
        val ph2 = hamming64(ph, REF_PHASH_CENTER_64X36)
        // A match needs both distances within their limits.
        val matched = dd <= DHASH_MAX_HAMMING && ph2 <= PHASH_MAX_HAMMING
        return MatchResult(
            matched = matched,
            dhash64x36 = dh,
            phashCenter64x36 = ph,
            dhashHamming = dd,
            phashHamming = ph2,
            sampleWidth = bitmap.width,
            sampleHeight = bitmap.height,
        )
    }

    fun hamming64(a: ULong, b: ULong): Int =
        java.lang.Long.bitCount((a xor b).toLong())

    /** Format as zero-padded hex, keeping the last [hexDigits] digits. */
    fun formatHash(value: ULong, hexDigits: Int = 16): String =
        value.toString(16).padStart(hexDigits, '0').takeLast(hexDigits)

    private fun scaleTo(src: Bitmap, w: Int, h: Int): Bitmap {
        // The same instance is returned when no scaling is needed.
        if (src.width == w && src.height == h) return src
        return Bitmap.createScaledBitmap(src, w, h, true)
    }

    private fun gray(pixel: Int): Int {
        val r = Color.red(pixel)
        val g = Color.green(pixel)
        val b = Color.blue(pixel)
        // Integer luma weights 0.30, 0.59 and 0.11 keep the result in 0..255.
        return (30 * r + 59 * g + 11 * b) / 100
    }

    private fun dhash(bmp: Bitmap, gridW: Int, gridH: Int): ULong {
        val w = gridW + 1
        val h = gridH
        val pixels = IntArray(w * h)
        bmp.getPixels(pixels, 0, w, 0, 0, w, h)
        var hash = 0UL
        var bit = 0
        for (y in 0 until h) {
            val row = y * w
            for (x in 0 until gridW) {
                if (gray(pixels[row + x]) > gray(pixels[row + x + 1])) {
                    // Bit index is y * gridW + x. A 9×8 grid gives 72 comparisons, and a ULong
                    // shift uses only the low six bits of its count, so bits 64 to 71 are ORed
                    // into bits 0 to 7.
                    hash = hash or (1UL shl bit)
                }
                bit++
            }
        }
        return hash
    }

    private fun phash(bmp: Bitmap, n: Int): ULong {
        val size = 32
        val src = if (bmp.width != size || bmp.height != size) {
            Bitmap.createScaledBitmap(bmp, size, size, true)
        } else bmp
        val pixels = IntArray(size * size)
        src.getPixels(pixels, 0, size, 0, 0, size, size)
        val luma = IntArray(pixels.size) { gray(pixels[it]) }

        // Average gray of each n×n cell.
        val seg = size / n
        val dct = FloatArray(n * n)
        for (v in 0 until n) {
            for (u in 0 until n) {
                var sum = 0f
                for (y in 0 until seg) {
                    val gy = v * seg + y
                    for (x in 0 until seg) {
                        val gx = u * seg + x
                        sum += luma[gy * size + gx]
                    }
                }
                // With size 32 and n 8, seg is 4, so each cell averages 16 pixels.
                dct[v * n + u] = sum / (seg * seg)
            }
        }
        val mean = dct.average().toFloat()
        var hash = 0UL
        for (i in dct.indices) {
            // With >= against the mean, a uniform frame sets all 64 bits.
            if (dct[i] >= mean) hash = hash or (1UL shl i)
        }
        // Only a bitmap created here is recycled; the caller's bitmap is left alone.
        if (src !== bmp) src.recycle()
        return hash
    }
}
