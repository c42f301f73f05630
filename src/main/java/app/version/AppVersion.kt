/*
 * A version type built from a vararg list of integers. CURRENT is version 1.0.7.
 */
package app.version

import app.versioning.BaseVersion

class AppVersion(vararg numbers: Int) : BaseVersion(*numbers) {
    companion object {
        @JvmField
        val CURRENT = AppVersion(1, 0, 7)

        init {
            AppVersion()
        }
    }
}
