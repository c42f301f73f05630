package app.livetv

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Test support (not a test): an Application whose component is set by the test, so the screens'
 * Hilt entry points (the navigation bar's NavigationBarEntryPoint) resolve as on a device.
 */
class LiveTvTestApp : Application(), GeneratedComponentManager<Any> {
    override fun generatedComponent(): Any = component ?: error("no component set by the test")

    companion object {
        var component: Any? = null
    }
}
