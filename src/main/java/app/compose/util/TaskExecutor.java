/*
 * Provides one shared TaskExecutor for the whole process, created on first request, which owns a
 * DiskIoExecutor and with it a fixed pool of four disk IO threads.
 */
package app.compose.util;

/** Lazily created shared task executor that delegates to a disk IO executor. */
public final class TaskExecutor extends ComposeUtilsKt {

    public static final androidx.media3.exoplayer.hls.offline.a_2 helper =
            new androidx.media3.exoplayer.hls.offline.a_2(2);

    public static volatile TaskExecutor instance;

    public final DiskIoExecutor diskIo = new DiskIoExecutor();

    public static TaskExecutor getInstance() {
        // Double-checked locking: the volatile read skips the lock once an instance exists, and
        // the second null check inside the lock stops two racing threads from each creating one.
        TaskExecutor existing = instance;
        if (existing != null) {
            return existing;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
            return instance;
        }
    }
}
