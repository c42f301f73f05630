package app.core2

/** Build flavour flags: this is the TV build (the mobile build hard-remints on every live watchdog). */
object AppBuildConfig89 {
    const val isMobileBuild89: Boolean = false
}
