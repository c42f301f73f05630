package range

/**
 * Process-wide start-up values. DrareZaApp.onCreate records the wall-clock time the application
 * was created; crash and device reports read it to compute the app's uptime.
 */
object MathUtils {
    @JvmField
    @Volatile
    var appCreatedAt: Long = 0L
}
