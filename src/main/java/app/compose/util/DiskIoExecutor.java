package app.compose.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Task executor backed by a fixed pool of four disk IO threads. */
public final class DiskIoExecutor extends ComposeUtilsKt {

    /**
     * At most four threads run at once, and further tasks wait in the pool's queue.
     */
    public final ExecutorService executor =
            Executors.newFixedThreadPool(4, new NamedThreadFactory(0));

    public Object pendingResult;
}
