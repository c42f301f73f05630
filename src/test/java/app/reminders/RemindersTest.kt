package app.reminders

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.drareza.data.reminders.ReminderItem
import com.drareza.network.DrareZaMoshi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Programme reminders as the program keeps them (prefs drareza_reminders): the list survives a
 * restart, and a reminder whose programme has ended is dropped on the next start and written back.
 * (The program schedules nothing for a reminder: no alarm, work or notification is set anywhere.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemindersTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("drareza_reminders", Context.MODE_PRIVATE)

    @After fun tearDown() { prefs.edit().clear().commit() }

    @Test
    fun endedProgrammesAreDroppedOnTheNextStart() {
        val now = System.currentTimeMillis() / 1000L
        val first = RemindersManager(app, DrareZaMoshi.create())
        val ended = ReminderItem("Morning News", "News One", "ch1", now - 7200, now - 60)
        val running = ReminderItem("Cup Final", "Sports One", "ch2", now - 600, now + 3000)
        val later = ReminderItem("Late Movie", "Movies One", "ch2", now + 3600, now + 9000)
        first.reminders.value = listOf(ended, running, later)
        first.save()

        val restarted = RemindersManager(app, DrareZaMoshi.create())
        assertEquals(listOf(running, later), restarted.reminders.value)
        // Matched by channel and programme start only.
        assertTrue(restarted.hasReminder(now + 3600, "ch2"))
        assertFalse(restarted.hasReminder(now + 3600, "ch1"))
        assertFalse(restarted.hasReminder(now - 7200, "ch1"))
        // The pruned list was written back: a third start reads the same two.
        assertEquals(2, RemindersManager(app, DrareZaMoshi.create()).reminders.value.size)
        assertFalse(prefs.getString("reminders_json", "")!!.contains("Morning News"))
    }
}
