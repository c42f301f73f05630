/*
 * Fetches the content repository from the entry point and initializes B2C.
 */
package app.navigation2

internal class B2cReinitJob(
    private val entryPoint: AppConstants,
) {
    suspend fun run() {
        val contentRepo = entryPoint.contentRepository()
        contentRepo.initializeB2C()
    }
}
