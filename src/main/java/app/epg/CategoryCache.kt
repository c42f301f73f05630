/*
 * Gives access to the default SharedPreferences and builds Moshi adapters for lists of Category
 * and CategorySection. It can also remove the stored category-mapping and live-category entries
 * along with their timestamps.
 */
package app.epg

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.drareza.data.model.Category
import com.drareza.data.model.CategorySection
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class CategoryCache(
    private val appContext: Context,
    private val moshi: Moshi,
) {
    companion object {
        /**
         * Every branch produces "selected_region_" followed by the media type. For example,
         * "movies" gives "selected_region_movies" and "live_tv" gives "selected_region_live_tv".
         */
        fun regionPrefKey(mediaType: String): String =
            if (mediaType ==
                "live_tv"
            ) {
                "selected_region_live_tv"
            } else if (mediaType == "live_sports") {
                "selected_region_live_sports"
            } else {
                "selected_region_${mediaType}"
            }
    }

    /**
     * The preferences are resolved lazily, so no lookup happens when the object is constructed.
     */
    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            appContext,
        )
    }

    /** The default preferences (saved live-TV region), read by ContentRepository and the catalog sync. */
    val prefs: SharedPreferences get() = preferences

    private val categoryListType: ParameterizedType =
        Types.newParameterizedType(
            List::class.java,
            Category::class.java,
        )

    /**
     * The adapter is built from categoryListType on first use and then reused.
     */
    private val categoryAdapter: JsonAdapter<List<Category>> by lazy {
        moshi.adapter(categoryListType)
    }

    private val sectionListType: ParameterizedType =
        Types.newParameterizedType(
            List::class.java,
            CategorySection::class.java,
        )

    private val sectionAdapter: JsonAdapter<List<CategorySection>> by lazy {
        moshi.adapter(sectionListType)
    }

    /**
     * Removes all six keys in a single edit. apply() updates the in-memory values at once, but the
     * write to disk happens asynchronously.
     */
    fun clearCache() {
        preferences
            .edit()
            .remove("category_mapping_v2")
            .remove("category_mapping_v2_timestamp")
            .remove("category_mapping_v2_live_tv_master")
            .remove("category_mapping_v2_live_tv_master_timestamp")
            .remove("live_categories")
            .remove("live_categories_timestamp")
            .apply()
    }
}
