package app.core2

import android.app.Application
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The crash handler DrareZaApp.onCreate installs in front of the previous default handler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashSuppressingHandlerTest {
    private var forwarded: Throwable? = null
    private val handler = CrashSuppressingHandler { _, e -> forwarded = e }

    @Test
    fun composeTeardownCrashesAreSwallowed() {
        for (msg in listOf(
            "Release should only be called once",
            "java: ActiveParent must have a focusedChild (node=3)",
            "FocusRequester is not initialized. Here are some possible fixes:",
        )) {
            handler.uncaughtException(Thread.currentThread(), IllegalStateException(msg))
            assertNull(msg, forwarded)
        }
    }

    @Test
    fun everythingElseReachesThePreviousHandler() {
        val other = IllegalStateException("Cannot perform this operation")
        handler.uncaughtException(Thread.currentThread(), other)
        assertSame(other, forwarded)

        // The phrase alone does not suppress: only an IllegalStateException carrying it does.
        val runtime = RuntimeException("Release should only be called once")
        handler.uncaughtException(Thread.currentThread(), runtime)
        assertSame(runtime, forwarded)

        val noMessage = IllegalStateException()
        handler.uncaughtException(Thread.currentThread(), noMessage)
        assertSame(noMessage, forwarded)
    }

    @Test
    fun withoutPreviousHandlerOtherCrashesAreDropped() {
        // No previous handler: nothing is rethrown from the handler itself.
        CrashSuppressingHandler(null).uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    }
}
