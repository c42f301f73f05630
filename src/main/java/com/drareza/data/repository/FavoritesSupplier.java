/*
 * Implements H3.a_2 so that d() returns the prefs value resolved by one of two repository helpers.
 */
package com.drareza.data.repository;

/** Holds two lambda bodies; lambdaId selects which one d() runs. */
public final class FavoritesSupplier implements H3.a_2 {
    public final int lambdaId;
    /**
     * Typed as Object; d() casts it to the repository type that matches lambdaId, so a mismatch
     * throws ClassCastException only when d() is called.
     */
    public final Object target;

    public FavoritesSupplier(Object obj, int i) {
        this.lambdaId = i;
        this.target = obj;
    }

    @Override
    public final Object d() {
        switch (this.lambdaId) {
            case 0:
                return ContentFavoritesRepository.resolveFavoritesPrefs((ContentFavoritesRepository) this.target);
            default:
                return FavoritesRepository.resolvePrefs((FavoritesRepository) this.target);
        }
    }
}
