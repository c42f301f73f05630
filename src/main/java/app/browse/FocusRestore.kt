package app.browse

/** A browse card to focus again on return: the rail (or "results") it was opened from and its id. */
data class FocusRestore(val section: String, val itemId: String)
