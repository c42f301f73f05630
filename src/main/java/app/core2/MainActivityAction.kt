package app.core2

/**
 * One-time start-up action that DrareZaApp.runOnceSuspending runs on the main thread.
 */
fun interface MainActivityAction {
    fun run()
}
