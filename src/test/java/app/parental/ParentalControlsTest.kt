package app.parental

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The parental PIN as ParentalControls keeps it: set up, checked against the salted SHA-256,
 * refused when wrong, reset; the require-PIN / hide-adult settings it reports; and the adult
 * history registry that marks titles as adult.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParentalControlsTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
    }

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    @Test
    fun pinIsSetUpCheckedAndAWrongPinRefused() {
        val controls = ParentalControls(app)
        assertFalse(controls.isPinSet())
        // With no PIN stored every PIN fails.
        assertFalse(controls.checkPin("0000"))

        controls.setPin("4321")
        assertTrue(controls.isPinSet())
        assertTrue(controls.checkPin("4321"))
        assertFalse(controls.checkPin("1234"))
        assertFalse(controls.checkPin("43210"))

        // Stored as hex SHA-256 of "salt:pin" with a 32-hex-digit salt; no plain PIN is kept.
        val salt = controls.prefs.getString("pin_salt", null)!!
        assertEquals(32, salt.length)
        assertEquals(sha256Hex("$salt:4321"), controls.prefs.getString("pin_hash", null))
        assertNull(controls.prefs.getString("pin_plain", null))

        // A second instance (the next start) reads the same PIN.
        assertTrue(ParentalControls(app).checkPin("4321"))
    }

    @Test
    fun onlyFourDigitPinsAreAcceptedAndEachSetUpGetsAFreshSalt() {
        val controls = ParentalControls(app)
        for (bad in listOf("123", "12345", "12a4", "")) {
            try {
                controls.setPin(bad)
                throw AssertionError("accepted $bad")
            } catch (expected: IllegalArgumentException) {
            }
        }
        assertFalse(controls.isPinSet())

        controls.setPin("1111")
        val firstSalt = controls.prefs.getString("pin_salt", null)
        val firstHash = controls.prefs.getString("pin_hash", null)
        controls.setPin("1111")
        assertNotEquals(firstSalt, controls.prefs.getString("pin_salt", null))
        assertNotEquals(firstHash, controls.prefs.getString("pin_hash", null))
        assertTrue(controls.checkPin("1111"))
    }

    @Test
    fun resetPinEndsTheUnlockAndALeftoverDefaultFlagWipesThePinOnce() {
        val controls = ParentalControls(app)
        controls.setPin("2468")
        controls.unlockTime = System.currentTimeMillis()
        controls.resetPin()
        assertFalse(controls.isPinSet())
        assertFalse(controls.checkPin("2468"))
        assertEquals(0L, controls.unlockTime)

        controls.setPin("2468")
        controls.prefs.edit().putBoolean("default_pin_initialized", true).commit()
        val next = ParentalControls(app)
        assertFalse(next.isPinSet())
        // The flag is gone, so a PIN set afterwards survives the following start.
        next.setPin("1357")
        assertTrue(ParentalControls(app).checkPin("1357"))
    }

    @Test
    fun adultSettingsReportRequirePinAndHiddenAdultContent() {
        val controls = ParentalControls(app)
        // Defaults: adult content shown, PIN required, hidden from My TV.
        assertEquals(
            mapOf(
                "adult_pin_set" to false,
                "adult_show_content" to true,
                "adult_require_pin" to true,
                "adult_hide_from_mytv" to true,
            ),
            controls.getAdultSettings(),
        )
        controls.setPin("9999")
        controls.prefs.edit()
            .putBoolean("hide_adult_content", true)
            .putBoolean("require_pin_for_adult", false)
            .putBoolean("hide_adult_from_history", false)
            .commit()
        assertTrue(controls.isAdultHidden())
        assertEquals(
            mapOf(
                "adult_pin_set" to true,
                "adult_show_content" to false,
                "adult_require_pin" to false,
                "adult_hide_from_mytv" to false,
            ),
            controls.getAdultSettings(),
        )

        controls.setCategoryHidden("18", true)
        controls.setCategoryHidden("7", true)
        controls.setCategoryHidden("7", false)
        assertEquals(setOf("18"), ParentalControls(app).getHiddenCategoryIds())
    }

    @Test
    fun adultHistoryRegistryKeysAndKeepsAdultTitles() {
        assertEquals("vod:42", AdultContentRegistry.contentKey("Movie", "42"))
        assertEquals("live:7", AdultContentRegistry.contentKey("linear", "7"))
        assertEquals("247:9", AdultContentRegistry.contentKey("fast_sport", "9"))
        assertEquals("vod:1", AdultContentRegistry.contentKey(null, "1"))
        assertNull(AdultContentRegistry.contentKey("vod", " "))

        val registry = AdultContentRegistry(app)
        registry.setContentAdult("42", true)
        registry.setContentAdult(" ", true)
        val prefs = app.getSharedPreferences("adult_history_registry", Context.MODE_PRIVATE)
        assertEquals(setOf("vod:42"), prefs.getStringSet("adult_content_ids", null))
        registry.setContentAdult("42", false)
        assertEquals(emptySet<String>(), prefs.getStringSet("adult_content_ids", null))
    }
}
