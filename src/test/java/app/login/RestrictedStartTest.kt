package app.login

import com.drareza.MainActivity
import com.drareza.StartHarness
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * A banned, then an expired device-status answer on the activation screen (route login), from the
 * start. The stand-in never bans nor expires a device: the answers come from this test's loopback
 * server, named by test code as the account's pinned device-status URL, which the login screen's
 * poll (AuthRepository.pollDeviceStatus, DeviceApiService.getDeviceStatus) reads.
 */
@RunWith(RobolectricTestRunner::class)
class RestrictedStartTest : StartHarness() {
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeActivity() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun awaitShown(text: String) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && !shown(text)) pump(250)
    }

    @Test
    fun bannedThenExpiredAnswerShowsItsScreenOnTheLoginRoute() {
        var answer = ""
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            ex.requestBody.readBytes()
            val out = """{"success":true,"message":"ok","data":$answer}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        try {
            val answers = listOf(
                """{"device_key":"a1b2c3d4e5f60718","status":"banned","ban_reason":"Shared outside the household"}""" to
                    listOf("Your access has been manually restricted", "Reason: Shared outside the household"),
                """{"device_key":"a1b2c3d4e5f60718","status":"expired","expiry_date":"2026-01-31","email":"viewer@mail.example","account_number":"7000123"}""" to
                    listOf("Your TV time ran out", "viewer@mail.example", "7000123"),
            )
            for ((data, texts) in answers) {
                // The TV (re)started: its start ends on the activation screen, polling the stand-in.
                controller?.pause()?.stop()?.destroy()
                answer = data
                val (opened, _) = openAtLogin()
                controller = opened
                // The login route's view model clears the saved values as it starts: name the URL after.
                pump(1_000)
                credentials.saveCustomDeviceStatusUrl("http://127.0.0.1:${server.address.port}/bp_login_api/v9/device/status/")
                awaitShown(texts.first())

                for (text in texts) assertTrue(text, shown(text))
                assertEquals("login", route(opened.get()))
            }
        } finally {
            server.stop(0)
        }
    }
}
