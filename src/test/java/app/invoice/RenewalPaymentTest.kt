package app.invoice

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.login.showAccessRestrictedScreen
import app.login.showTimeExpiredScreen
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import com.drareza.SnapshotApplier
import com.drareza.data.api.ItaliaApiService
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Renewal and payment (route italia) through ItaliaViewModel and ItaliaApiService on the backend
 * stand-in: the plan quote, an invoice with its order number and QR payload, the status poll
 * (the stand-in never reports paid, so the invoice stays waiting) and an invalid invoice's notice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenewalPaymentTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun viewModel(): ItaliaViewModel {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Test code only: the account of a signed-in device (the payment service needs its number).
        val credentials = CredentialsManager(app)
        credentials.saveAccountNumber("100200")
        credentials.saveEmail("viewer@example.com")
        val cronet = CronetManager.getInstance()
        cronet.initialize(app)
        val database = EntityInsertAdapter.createDatabase(app).allowMainThreadQueries().build()
        val client = CronetApiClient(cronet, ActivityTracker(credentials), JsonCacheStore(DatabaseHolder(app), database.getJsonCacheDao()))
        return ItaliaViewModel(ItaliaApiService(client, credentials), credentials)
    }

    private fun await(vm: ItaliaViewModel, done: (ItaliaUiState) -> Boolean): ItaliaUiState {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(50)
        }
        return vm.uiState.value
    }

    @Test
    fun quoteInvoiceAndPollStayWaitingForPayment() {
        val vm = viewModel()
        val quoted = await(vm) { !it.isLoading }
        assertNull(quoted.toString(), quoted.error)
        assertTrue(quoted.quote!!.success)
        assertEquals("100200", quoted.accountNumber)
        assertTrue(quoted.totalPrice > 0.0)

        // A plan change is quoted again for the new duration.
        vm.plusDuration()
        val requoted = await(vm) { !it.isRefreshing }
        assertEquals(requoted.durationMonths, requoted.quote!!.selected!!.durationMonths)

        vm.createPayment()
        val open = await(vm) { !it.isCreatingPayment && it.payment != null }
        assertTrue(open.toString(), open.isPaymentOpen)
        val payment = open.payment!!
        assertNotNull(payment.orderNumber)
        assertTrue(payment.paymentMethods[open.selectedPaymentMethodIndex].qrPayload.startsWith("bitcoin:"))

        // The status is polled every 5 s; the stand-in answers unpaid, so the invoice stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val polled = await(vm) { it.paymentStatus == "pending" }
        assertEquals("pending", polled.paymentStatus)
        assertTrue(polled.isPaymentOpen)
        assertFalse(polled.paymentStatus == "paid")

        // The invoice overlay shows the QR and the payment status.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PaymentContent(vm.uiState.value, {}, {}, {}) }
        compose.waitForIdle()
        compose.onNodeWithText("Status: pending").assertExists()
        compose.onNodeWithText("Close").assertExists()
    }

    @Test
    fun invalidInvoiceStopsPollingAndShowsItsNotice() {
        val vm = viewModel()
        await(vm) { !it.isLoading }
        vm.createPayment()
        val open = await(vm) { it.payment != null && !it.isCreatingPayment }
        // An order the payment server does not know answers "invalid".
        vm.uiState.value = open.copy(payment = open.payment!!.copy(orderId = 1L))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val invalid = await(vm) { it.paymentStatus == "invalid" }
        assertEquals("invalid", invalid.paymentStatus)
        // Polling stops but the invoice stays on screen with its notice and a new-invoice action.
        assertTrue(invalid.isPaymentOpen)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PaymentContent(vm.uiState.value, {}, {}, {}) }
        compose.waitForIdle()
        compose.onNodeWithText("This invoice has expired. Generate a new invoice to continue.").assertExists()
        compose.onNodeWithText("Generate New Invoice").assertExists()
    }

    @Test
    fun accessRestrictedAndTimeExpiredScreens() {
        // A banned device: the reason and the support address, no way on.
        val restricted = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        restricted.setContent { showAccessRestrictedScreen("Account shared") }
        compose.waitForIdle()
        compose.onNodeWithText("Your access has been manually restricted").assertExists()
        compose.onNodeWithText("Reason: Account shared").assertExists()
        compose.onNodeWithText("support.example/help").assertExists()
        restricted.finish()

        // Time ran out: the expiry as given, the account line, and the renewal plans quoted by the
        // payment service; the stand-in never reports paid, so the screen stays.
        val vm = viewModel()
        var paid = 0
        val expired = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        expired.setContent { showTimeExpiredScreen("Dec 1, 2026", "viewer@example.com", "100200", "ab12-cd34-ef", { paid++ }, vm) }
        await(vm) { !it.isLoading }
        compose.waitForIdle()
        compose.onNodeWithText("Your TV time ran out").assertExists()
        compose.onNodeWithText("Dec 1, 2026").assertExists()
        compose.onNodeWithText("viewer@example.com  \u00b7  100200  \u00b7  AB12-CD34").assertExists()
        assertTrue(vm.uiState.value.quote!!.success)
        assertEquals(0, paid)
    }
}
