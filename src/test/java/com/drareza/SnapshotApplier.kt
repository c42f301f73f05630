package com.drareza

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Test support (not a test), a rule to put around the compose rule. Compose applies global
 * snapshot writes (a click's state change, a layout callback's write) from GlobalSnapshotManager,
 * which starts once per process on AndroidUiDispatcher.Main. When an earlier test in the same JVM
 * ended with that dispatcher's message still queued, Robolectric's looper reset dropped the message
 * and the dispatcher never runs again: writes stay unapplied and the compose rule never gets idle.
 * Each test applies what is pending and then every write from the main looper, as
 * GlobalSnapshotManager does.
 */
class SnapshotApplier : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            Snapshot.sendApplyNotifications()
            val main = Handler(Looper.getMainLooper())
            val queued = AtomicBoolean()
            val applier = Snapshot.registerGlobalWriteObserver {
                if (queued.compareAndSet(false, true)) main.post { queued.set(false); Snapshot.sendApplyNotifications() }
            }
            try { base.evaluate() } finally { applier.dispose() }
        }
    }
}
