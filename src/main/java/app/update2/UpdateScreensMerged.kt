// R8 merged these library internals (compose-ui layout-node helpers, kotlin-reflect type renderer) into UpdateScreens; nothing calls them.
@file:JvmName("UpdateScreensMerged")

package app.update2

fun currentThreadId(): Long = Thread.currentThread().id

fun collectMeasuredChildren(scope: t0.l_2): ArrayList<Any?> {
    val node = (scope as K_2).l0()
    // One flag from the parent node picks l() or m() for every child.
    val measured = isFillMaxSize(node)
    val children = node.p()
    val childVector = children as M.a_2
    val content: M.d_2 = childVector.f
    // The capacity and the loop bound both come from content.h.
    val arrayList = ArrayList<Any?>(content.h)
    val size = content.h
    for (index in 0 until size) {
        val placeable = childVector[index] as A_2
        arrayList.add(if (measured) placeable.l() else placeable.m())
    }
    return arrayList
}

/**
 * bounds is read as four values, indices 2 minus 0 and 3 minus 1; e.g. [10, 20, 110, 70] gives
 * min(100, 50) = 50. An array shorter than four throws.
 */
fun minDimension(bounds: IntArray): Int = Math.min(
    bounds[2] - bounds[0],
    bounds[3] - bounds[1]
)

/**
 * Codes 0 and 2 map to false, 1 and 3 to true, and 4 defers to the parent, recursing until a non-4
 * code is reached.
 */
fun isFillMaxSize(node: A_2): Boolean = when (m.j_2.d(node.C.c)) {
    0, 2 -> false
    1, 3 -> true
    4 -> {
        // A code-4 node without a parent throws instead of returning a default.
        val parent = node.s() ?: throw IllegalArgumentException("no parent for idle node")
        isFillMaxSize(parent)
    }

    else -> throw A0.e_2(0)
}

fun escapeIdentifier(name: u4.f_2): String {
    val rendered = name.b()
    // Names in w4.m_2.a are always backticked, even if every character is allowed.
    if (w4.m_2.a.contains(rendered)) {
        return "`${name.b()}`"
    }
    var index = 0
    while (index < rendered.length) {
        val charAt = rendered[index]
        // Any character other than a letter, digit or underscore forces backticks, e.g. "my-name"
        // becomes "`my-name`".
        if (!Character.isLetterOrDigit(charAt) && charAt != '_') {
            return "`${name.b()}`"
        }
        ++index
    }
    return name.b()
}

fun renderPath(list: List<u4.f_2>): String {
    val stringBuilder = StringBuilder()
    for (name in list) {
        // Each segment is escaped separately and joined with dots, e.g. ["a", "b-c"] gives
        // "a.`b-c`".
        if (stringBuilder.length > 0) {
            stringBuilder.append(".")
        }
        stringBuilder.append(escapeIdentifier(name))
    }
    return stringBuilder.toString()
}

fun renderFlexibleType(
    lowerRendered: String,
    lowerPrefix: String,
    upperRendered: String,
    upperPrefix: String,
    foldedPrefix: String
): String? {
    // Returns null unless both strings carry their expected prefixes.
    if (!lowerRendered.startsWith(lowerPrefix) || !upperRendered.startsWith(upperPrefix)) {
        return null
    }
    val strSubstring = lowerRendered.substring(lowerPrefix.length)
    val strSubstring2 = upperRendered.substring(upperPrefix.length)
    // With lower "kotlin.String", upper "kotlin.String?", both prefixes "kotlin." and foldedPrefix
    // "k.", the suffixes are "String" and "String?", so the result is "k.String!".
    val str = "$foldedPrefix$strSubstring"
    if (strSubstring == strSubstring2) {
        return str
    }
    if (isNullableVersionOf(strSubstring, strSubstring2)) {
        return "$str!"
    }
    return null
}

fun isNullableVersionOf(lower: String, upper: String): Boolean {
    // Stripping every "?" from upper matches nested cases, e.g. lower "List<String>" and upper
    // "List<String?>?".
    if (lower == upper.replace("?", "")) {
        return true
    }
    if (upper.endsWith("?")) {
        if (lower + "?" == upper) {
            return true
        }
    }
    // Covers a parenthesized upper form, e.g. lower "() -> Unit" and upper "(() -> Unit)?".
    return "($lower)?" == upper
}
