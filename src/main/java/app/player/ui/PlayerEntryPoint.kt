package app.player.ui

/**
 * Singleton entry point of the player UI, gathered into com.drareza.AppComponent. No member of it
 * is called in the code at hand.
 */
interface PlayerEntryPoint
