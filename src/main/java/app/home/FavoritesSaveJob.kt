/*
 * Passes the card list to the owner's resolver and returns the resolveChannels result unchanged;
 * the scope argument goes unused.
 */
package app.home

import kotlinx.coroutines.CoroutineScope

internal class FavoritesSaveJob(
    private val list: ArrayList<CardItem>,
    private val owner: HomeViewModel,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return owner.liveTvCatalogResolver.resolveChannels(list)
    }
}
