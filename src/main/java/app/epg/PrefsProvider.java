/*
 * Supplies one of three values for a CategoryCache, chosen by index: 0 opens the category_cache
 * SharedPreferences in private mode, 1 gives a Moshi adapter for the category list type, and any
 * other index gives one for the section list type.
 */
package app.epg;

import H3.a_2;

public final class PrefsProvider implements a_2 {
    public final int index;
    public final CategoryCache owner;

    public PrefsProvider(CategoryCache categoryCache, int i) {
        this.index = i;
        this.owner = categoryCache;
    }

    @Override
    public final Object d() {
        switch (this.index) {
            case 0:
                return this.owner.appContext.getSharedPreferences("category_cache", 0);
            case 1:
                CategoryCache categoryCache = this.owner;
                return categoryCache.moshi.adapter(categoryCache.categoryListType);
            default:
                CategoryCache categoryCache2 = this.owner;
                return categoryCache2.moshi.adapter(categoryCache2.sectionListType);
        }
    }
}
