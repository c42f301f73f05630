/*
 * Keeps reminders as JSON in private shared preferences and exposes them through a state flow.
 * Construction loads the stored JSON, falls back to an empty list on any parse failure, then
 * removes reminders whose stop time has passed, writing back only if some were removed. Changes to
 * the flow's value are persisted only once save is called.
 */
package app.reminders

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import util.unsafeLazy
import com.drareza.data.reminders.ReminderItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RemindersManager(context: Context, private val moshi: Moshi) {
    private val prefs = context.getSharedPreferences("drareza_reminders", Context.MODE_PRIVATE)
    private val listType = Types.newParameterizedType(List::class.java, ReminderItem::class.java)
    /**
     * Built on first use, which is the init read whenever stored JSON exists.
     */
    private val adapter: JsonAdapter<List<ReminderItem>> by unsafeLazy { 
        this.moshi.adapter(this.listType) 
    }
    
    val reminders: MutableStateFlow<List<ReminderItem>> = MutableStateFlow(emptyList())

    init {
        try {
            val json = this.prefs.getString("reminders_json", null)
            if (json != null) {
                val list = this.adapter.fromJson(json) ?: emptyList()
                this.reminders.value = list
                list.size
            }
        } catch (e: Exception) {
            Log.e("RemindersManager", "Failed to load reminders from disk", e)
            this.reminders.value = emptyList()
        }
        
        // Clean up reminders that have already ended
        val now = System.currentTimeMillis() / 1000
        val sizeBefore = this.reminders.value.size
        // Now is in seconds, so a reminder whose stop timestamp equals now is dropped as ended.
        this.reminders.value = this.reminders.value.filter { !(it.stopTimestamp <= now) }
        val sizeAfter = this.reminders.value.size
        if (sizeBefore - sizeAfter > 0) {
            this.save()
        }
    }

    /**
     * Both channel and start time must match within the current in-memory snapshot.
     */
    fun hasReminder(startTimestamp: Long, channelId: String): Boolean {
        return this.reminders.value.any { it.channelId == channelId && it.startTimestamp == startTimestamp }
    }

    fun save() {
        try {
            val json = this.adapter.toJson(this.reminders.value)
            // A serialization failure is only logged, and the in-memory list stays as it is.
            this.prefs.edit().putString("reminders_json", json).apply()
        } catch (e: Exception) {
            Log.e("RemindersManager", "Failed to save reminders to disk", e)
        }
    }
}
