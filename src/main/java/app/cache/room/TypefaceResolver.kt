/*
 * Bundles unrelated helpers behind one integer kind fixed at construction. createNamed takes the
 * API 28 typeface path only when kind is 7, and getEngine uses kind to choose which JCA engine
 * class to instantiate. The class also acts as a nested-scroll connection that consumes nothing
 * and as a locale source built from the default Locale. The companion holds stateless helpers:
 * table lookup with linear interpolation, the two typeface factories that createNamed calls, and a
 * parser that splits a class name into a matched kind and an arity.
 */
package app.cache.room

import N3.H_2

import android.content.Context
import android.graphics.Typeface
import android.util.Log

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.unit.Velocity

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

/** Shared helper whose behaviour for typefaces and security engines is selected by [kind]. */
public class TypefaceResolver : L0.c_2, NestedScrollConnection {
    /**
     * Read only by createNamed and getEngine; it never changes after construction.
     */
    public val kind: Int

    public constructor(kind: Int) {
        this.kind = kind
    }

    public constructor(storageManager: K4.p_2) {
        kind = 2
        K4.m_2.d
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    public constructor() {
        kind = 6
        I0.b_2()
        val config = I0.c_2()
        config.a = I0.a_2.a
        config.b = I0.a_2.b
        config.c = 0
    }

    /**
     * Returning Velocity.Zero reports that nothing was consumed, so the whole fling passes on; the
     * other scroll and fling callbacks likewise consume nothing.
     */
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity = Velocity.Zero

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset = Offset.Zero

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset = Offset.Zero

    /**
     * Reads Locale.getDefault() on every call, so a change to the default locale shows up on the
     * next call.
     */
    override fun a(): L0.b_2 = L0.b_2(i1.b_2.G(L0.a_2(Locale.getDefault())))

    /**
     * Locale.forLanguageTag yields the undetermined locale for an ill-formed tag; that case is
     * logged and still returned, e.g. "en_US" logs and gives und, while "en-US" resolves normally.
     */
    override fun c(languageTag: String): Locale {
        val locale = Locale.forLanguageTag(languageTag)
        if (locale.toLanguageTag() == "und") {
            Log.e(
                "Locale",
                "The language tag $languageTag is not well-formed. Locale is resolved to Undetermined. Note that underscore '_' is not a valid subtags delimiter and must be replaced with '-'.",
            )
        }
        return locale
    }

    /**
     * Unless kind is 7, tries a weight-suffixed family first, then falls back to the plain family
     * name with the requested weight and style.
     */
    public fun createNamed(fontFamily: GenericFontFamily, fontWeight: FontWeight, fontStyle: FontStyle): Typeface {
        when (kind) {
            7 -> return createTypefaceApi28(fontFamily.name, fontWeight, fontStyle)
            else -> {
                var familyName = fontFamily.name
                // Buckets by hundreds: 100 gives -thin, 300 -light, 500 -medium, 900 -black, while
                // 400 and 700 keep the bare name; sans-serif at 300 tries "sans-serif-light".
                when (fontWeight.weight / 100) {
                    in 0..1 -> familyName += "-thin"
                    in 2..3 -> familyName += "-light"
                    4 -> {}
                    5 -> familyName += "-medium"
                    in 6..7 -> {}
                    in 8..10 -> familyName += "-black"
                }
                // The weight-suffixed family only counts when it does not resolve to a default typeface.
                var typeface: Typeface? = null
                if (familyName.length != 0) {
                    val candidate = createTypefaceUsingStyle(familyName, fontWeight, fontStyle)
                    if (candidate != Typeface.create(Typeface.DEFAULT, H_2.E(fontWeight, fontStyle.value)) &&
                        candidate != createTypefaceUsingStyle(null, fontWeight, fontStyle)
                    ) {
                        typeface = candidate
                    }
                }
                return typeface ?: createTypefaceUsingStyle(fontFamily.name, fontWeight, fontStyle)
            }
        }
    }

    /**
     * Creates a D2.t_2 from context only while the static k is null, then stores it; later calls
     * return that instance and ignore context. The lock is this object's monitor.
     */
    @Synchronized
    public fun getSingleton(context: Context): D2.t_2 {
        var instance = D2.t_2.k
        if (instance == null) {
            instance = D2.t_2(context)
            D2.t_2.k = instance
        }
        return instance
    }

    /**
     * kind 20 to 25 select Cipher, KeyAgreement, KeyFactory, KeyPairGenerator, Mac and
     * MessageDigest in that order, and any other kind selects Signature. A null provider uses the
     * default provider lookup; an unknown algorithm throws.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    public fun getEngine(algorithm: String, provider: Provider?): Any =
        when (kind) {
            20 -> if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
            21 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            22 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            23 -> if (provider == null) KeyPairGenerator.getInstance(algorithm) else KeyPairGenerator.getInstance(algorithm, provider)
            24 -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
            25 -> if (provider == null) MessageDigest.getInstance(algorithm) else MessageDigest.getInstance(algorithm, provider)
            else -> if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(algorithm, provider)
        }

    override suspend fun onPreFling(available: Velocity): Velocity = Velocity.Zero

    public companion object {
        /** Maps [sourceValue] through the sorted table [fromValues] -> [toValues], interpolating between entries. */
        @JvmStatic
        public fun lookupAndInterpolate(sourceValue: Float, fromValues: FloatArray, toValues: FloatArray): Float {
            // Needs fromValues sorted ascending and non-empty, and toValues at least as long; the
            // lookup runs on the magnitude and the sign is applied at the end.
            val sourceAbs = Math.abs(sourceValue)
            val sign = Math.signum(sourceValue)
            val index = Arrays.binarySearch(fromValues, sourceAbs)
            if (index >= 0) {
                return sign * toValues[index]
            }
            // A miss returns -(insertion point) - 1, so upperIndex is the first entry above
            // sourceAbs; with fromValues [1, 2, 4], an input of 3 gives -3, so upperIndex is 2 and
            // lowerIndex is 1.
            val upperIndex = -(index + 1)
            val lowerIndex = upperIndex - 1
            if (lowerIndex >= fromValues.size - 1) {
                // Beyond the table: extrapolate linearly from the last entry.
                val lastFrom = fromValues[fromValues.size - 1]
                val lastTo = toValues[fromValues.size - 1]
                // With last pair (4, 30), an input of 8 gives 30 / 4 * 8 = 60; sourceValue
                // supplies the sign directly.
                return if (lastFrom == 0.0f) 0.0f else lastTo / lastFrom * sourceValue
            }
            val startFrom: Float
            val endFrom: Float
            val startTo: Float
            val endTo: Float
            // Below the first entry the segment starts at (0, 0), so 0.5 with first pair (1, 10)
            // gives 5.
            if (lowerIndex == -1) {
                startFrom = 0.0f
                endFrom = fromValues[0]
                startTo = 0.0f
                endTo = toValues[0]
            } else {
                startFrom = fromValues[lowerIndex]
                endFrom = fromValues[upperIndex]
                startTo = toValues[lowerIndex]
                endTo = toValues[upperIndex]
            }
            // An input of 3 between (2, 20) and (4, 30) gives fraction 0.5 and result 25, or -25
            // for -3; equal endpoints give fraction 0 and the start value.
            val fraction = if (startFrom == endFrom) 0.0f else (sourceAbs - startFrom) / (endFrom - startFrom)
            return sign * ((endTo - startTo) * Math.max(0.0f, Math.min(1.0f, fraction)) + startTo)
        }

        @JvmStatic
        public fun createTypefaceApi28(familyName: String?, fontWeight: FontWeight, fontStyle: FontStyle): Typeface {
            // Normal weight and style with no family name skip the platform call and return
            // Typeface.DEFAULT.
            if (fontStyle == FontStyle.Normal && fontWeight == FontWeight.Normal && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            val familyTypeface = if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, Typeface.NORMAL)
            // The API 28 overload takes a numeric weight and an italic flag, so any weight from 1
            // to 1000 passes through unchanged.
            return Typeface.create(familyTypeface, fontWeight.weight, fontStyle == FontStyle.Italic)
        }

        @JvmStatic
        public fun createTypefaceUsingStyle(familyName: String?, fontWeight: FontWeight, fontStyle: FontStyle): Typeface {
            if (fontStyle == FontStyle.Normal && fontWeight == FontWeight.Normal && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            // The int from H_2.E is passed as the Typeface style; a null or empty name uses
            // Typeface.defaultFromStyle with it instead.
            val targetStyle = H_2.E(fontWeight, fontStyle.value)
            return if (!familyName.isNullOrEmpty()) Typeface.create(familyName, targetStyle) else Typeface.defaultFromStyle(targetStyle)
        }

        /** Splits a function class name into its kind and the decimal arity that follows the kind's prefix. */
        @JvmStatic
        public fun parseClassName(className: String, packageFqName: u4.c_2): U3.d_2? {
            // Takes the first U3.e_2 value whose f equals packageFqName and whose g prefixes
            // className case-sensitively; with no match, the result is null.
            var kind: U3.e_2? = null
            for (candidate in U3.e_2.values()) {
                if (candidate.f == packageFqName && className.startsWith(candidate.g, false)) {
                    kind = candidate
                    break
                }
            }
            if (kind == null) {
                return null
            }
            val digits = className.substring(kind.g.length)
            var arity: Int? = null
            // The text after the prefix must be non-empty and all decimal digits. With prefix P,
            // "P12" gives arity 12, while "P" and "P1x" both return null.
            if (digits.length != 0) {
                var value = 0
                var valid = true
                for (ch in digits) {
                    val digit = ch - '0'
                    if (digit < 0 || digit >= 10) {
                        valid = false
                        break
                    }
                    value = value * 10 + digit
                }
                if (valid) {
                    arity = value
                }
            }
            if (arity != null) {
                return U3.d_2(kind, arity)
            }
            return null
        }
    }
}
