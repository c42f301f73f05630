/*
 * Reads attributes from a TypedArray, checking first whether the XML parser has each attribute and
 * falling back to defaults when it does not. Each getter ORs the array's changing configurations
 * into one running mask on every return path. Equality and hashCode use both the parser and that
 * mask, so they change as more getters are called.
 */
package obtelio

import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.util.Log
import android.util.TypedValue
import androidx.core.content.res.ComplexColorCompat
import androidx.core.content.res.TypedArrayUtils
import graphics.FloatStack

class AndroidObteLio(val xmlParser: XmlResourceParser) {
    var changingConfigurations: Int = 0

    val floatStack: FloatStack = FloatStack('\u0000', 2).apply {
        floats = FloatArray(64)
    }

    fun getComplexColor(
        a: TypedArray,
        theme: Resources.Theme?,
        attrTitle: String,
        attrIndex: Int
    ): ComplexColorCompat {
        var value: ComplexColorCompat?

        if (TypedArrayUtils.hasAttribute(xmlParser, attrTitle)) {
            val tv = TypedValue()
            a.getValue(attrIndex, tv)

            // A color literal in the attribute is wrapped directly, without inflating a resource.
            if (tv.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                value = ComplexColorCompat(null, tv.data)
                this.addChangingConfigurations(a.changingConfigurations)
                return value
            }

            val resourceId: Int = a.getResourceId(attrIndex, 0)

            value = null

            // Inflation failures are logged and swallowed, leaving value null so the code falls
            // through to the color 0 default.
            try {
                value = ComplexColorCompat.inflate(a.resources, resourceId, theme)
            } catch (e: Exception) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e)
            }

            if (value != null) {
                this.addChangingConfigurations(a.changingConfigurations)
                return value
            }
        }

        // This is reached when the attribute is absent or inflation gave nothing, and the mask is
        // still updated.
        value = ComplexColorCompat(null, 0)
        this.addChangingConfigurations(a.changingConfigurations)
        return value
    }

    fun getFloat(a: TypedArray, attrTitle: String, attrIndex: Int, default: Float): Float {
        // When the attribute is absent, the default is returned without reading the array, but the
        // array's configurations are still merged.
        val value = if (TypedArrayUtils.hasAttribute(xmlParser, attrTitle)) a.getFloat(attrIndex, default) else default
        this.addChangingConfigurations(a.changingConfigurations)
        return value
    }

    fun addChangingConfigurations(config: Int) {
        // Bitwise OR only adds bits; for example, mask 0x1 with config 0x4 becomes 0x5. This
        // method never clears a bit.
        this.changingConfigurations = config or this.changingConfigurations
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is AndroidObteLio) {
            return false
        } else if (xmlParser != other.xmlParser) {
            return false
        } else {
            return changingConfigurations == other.changingConfigurations
        }
    }

    override fun hashCode(): Int {
        return xmlParser.hashCode() * 31 + changingConfigurations
    }

    override fun toString(): String {
        return "AndroidObteLio(xmlParser=$xmlParser, config=$changingConfigurations)"
    }
}
