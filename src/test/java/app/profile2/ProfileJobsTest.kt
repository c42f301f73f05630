package app.profile2

import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.core2.ServiceProvider
import com.drareza.DrareZaApp
import com.drareza.data.profile.AccountType
import com.drareza.data.profile.AvatarType
import com.drareza.data.profile.UserProfile
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The profile jobs behind the activation check (test code hands CredentialsManager an active
 * device's values) through the view models the profile routes use, wired as ServiceProvider wires
 * them (slot 13 ProfileEditViewModel, slot 14 ProfileSelectorViewModel), on the backend stand-in.
 * The selector route itself is opened from the start in app.profile.ProfileDecisionTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class ProfileJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private val store = ViewModelStore()
    private lateinit var component: AppComponent
    private lateinit var account: String

    @Before
    fun activeDevice() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        // A TV has an ANDROID_ID (the DRM id falls back to it where MediaDrm is missing).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        component = app.generatedComponent() as AppComponent
        // A fresh account each test: the stand-in keeps its accounts for the whole run.
        account = "71" + System.nanoTime() % 100_000
        component.credentialsManager().apply {
            saveDeviceKey("a1b2c3d4e5f60718")
            saveAccountNumber(account)
            saveB2CToken("b2c-" + "x".repeat(240))
            saveAuthTokens("access-token", "refresh-token", 3600L)
        }
        // The app starts Cronet in the background (initializePlaybackInfra).
        await("Cronet") { com.drareza.network.CronetManager.getInstance().isInitialized() }
    }

    @After
    fun clearViewModels() = store.clear()

    private inline fun <reified T : ViewModel> viewModel(slot: Int): T =
        ViewModelProvider(store, viewModelFactory { initializer { ServiceProvider<T>(component, slot, 1).get() } })[T::class.java]

    /** Runs the main looper (its clock advancing) until [done] holds. */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(20)
        }
    }

    /** A call on the profiles API off the main thread, as the stand-in sees it. */
    private fun <T> api(call: suspend () -> T): T {
        var result: Result<T>? = null
        val t = thread { result = runCatching { runBlocking { call() } } }
        await("the profiles API") { !t.isAlive }
        return result!!.getOrThrow()
    }

    private fun serverProfiles(): List<UserProfile> = api { component.profileApiService.get().listProfiles("$account-01") }

    private fun addKidsProfile(): UserProfile =
        api { component.profileApiService.get().createProfile("$account-01", mapOf("display_name" to "Kids", "account_type" to "child")) }

    @Test
    fun selectorListsTheAccountsProfiles() {
        val vm = viewModel<ProfileSelectorViewModel>(14)
        await("profiles") { vm.profiles.value.isNotEmpty() && !vm.isLoading.value }

        assertEquals(listOf("$account-01" to "Main"), vm.profiles.value.map { it.profileId to it.displayName })
        assertNull(vm.error.value)
        assertEquals("A1B2-C3D4", vm.deviceKeyFlow.value)
    }

    @Test
    fun createAddsAProfile() {
        val vm = viewModel<ProfileEditViewModel>(13)
        vm.loadProfile(null)
        await("the list") { vm.existingProfiles.value.isNotEmpty() && !vm.isSaving.value }
        var created = false
        vm.createProfile(2, "Kids", AvatarType.INITIAL, 3, null, AccountType.CHILD) { created = true }
        await("the created profile") { created }

        val kids = serverProfiles().single { it.displayName == "Kids" }
        assertEquals("$account-02", kids.profileId)
        assertEquals(AccountType.CHILD, kids.accountTypeEnum)
        assertEquals(3, kids.avatarColor)
        assertEquals(listOf("Main", "Kids"), vm.existingProfiles.value.map { it.displayName })
    }

    @Test
    fun editChangesNameAndAvatar() {
        val kids = addKidsProfile()
        val vm = viewModel<ProfileEditViewModel>(13)
        vm.loadProfile(kids.profileId)
        await("the profile") { vm.profile.value != null && !vm.isSaving.value }
        assertFalse(vm.isNewProfile.value)

        var saved = false
        vm.updateProfile(vm.profile.value!!, "Teens", AvatarType.CHARACTER, 4, 7, AccountType.ADULT) { saved = true }
        await("the update") { saved || vm.errorMessage.value != null }

        assertNull(vm.errorMessage.value)
        val teens = serverProfiles().single { it.profileId == kids.profileId }
        assertEquals("Teens", teens.displayName)
        assertEquals(AvatarType.CHARACTER, teens.avatarTypeEnum)
        assertEquals(7, teens.avatarCharacter)
        assertEquals(AccountType.ADULT, teens.accountTypeEnum)
    }

    @Test
    fun deleteRemovesAProfileButNeverTheDefault() {
        val kids = addKidsProfile()
        val vm = viewModel<ProfileEditViewModel>(13)
        var kidsDeleted = false
        vm.deleteProfile(kids) { kidsDeleted = true }
        await("the delete") { kidsDeleted || vm.errorMessage.value != null }
        assertEquals(listOf("Main"), serverProfiles().map { it.displayName })

        val main = serverProfiles().single()
        var deleted = false
        vm.deleteProfile(main) { deleted = true }
        await("the refusal") { vm.errorMessage.value != null }

        assertEquals("Cannot delete default profile", vm.errorMessage.value)
        assertFalse(deleted)
        assertEquals(listOf("Main"), serverProfiles().map { it.displayName })
    }

    @Test
    fun switchMakesTheProfileCurrent() {
        val kids = addKidsProfile()
        val vm = viewModel<ProfileSelectorViewModel>(14)
        await("profiles") { vm.profiles.value.size == 2 && !vm.isLoading.value }

        vm.selectProfile(vm.profiles.value.single { it.profileId == kids.profileId })
        await("the switch") { component.profileManager().currentProfile.value?.profileId == kids.profileId && !vm.isLoading.value }

        assertNull(vm.error.value)
        assertEquals(kids.profileId, component.profileManager().getSavedProfileId())
        // The stand-in marks the profile used by the switch.
        assertEquals(true, serverProfiles().single { it.profileId == kids.profileId }.lastUsedAt != null)
    }
}
