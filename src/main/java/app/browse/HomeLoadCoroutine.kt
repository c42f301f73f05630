/*
 * Runs the meta load and the rails load as two async children of the given scope, waits for both,
 * and returns their results as a pair.
 */
package app.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class HomeLoadCoroutine(private val viewModel: BrowseViewModel) :
    suspend (CoroutineScope) -> Pair<Pair<Result<List<*>>, String?>, Result<List<BrowseChip>>> {

    // Loads the home meta and the home rails in parallel.
    override suspend fun invoke(scope: CoroutineScope): Pair<Pair<Result<List<*>>, String?>, Result<List<BrowseChip>>> {
        val metaDeferred = scope.async(block = MetaLoadCoroutine(viewModel))
        val railsDeferred = scope.async(block = RailsLoader(viewModel))
        // Meta is awaited first, but both loads are already running, so the total wait is about
        // that of the slower one.
        val meta = metaDeferred.await()
        return Pair(meta, railsDeferred.await())
    }
}
