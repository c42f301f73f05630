/*
 * Calls onProgressChanged on the view model each time the watch-progress repository signals a
 * change.
 */
package app.home

/** progressChanged を受けて更新処理を呼ぶ。 */
internal class ProgressCollector(
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke() {
        ads.flow.Z_2.m(viewModel.watchProgressRepository.progressChanged).collect { _ ->
            onProgressChanged(viewModel)
        }
    }
}
