package app.browse

/**
 * A card to focus, identified by its section key and card id.
 */
internal data class CardFocusTarget(
    val section: String,
    val cardId: String,
)
