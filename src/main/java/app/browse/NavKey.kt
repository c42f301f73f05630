package app.browse

/**
 * What a browse result list shows: a search query ([SearchKey]), a home rail ([RailKey]) or a tag
 * ([Tag]). Sealed, so the title loader's `when` covers every kind.
 */
sealed interface NavKey
