package app.compose.util;

import com.drareza.data.api.DrawHelpers;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that gives each created thread a numbered name: kind 0 names disk IO threads,
 * any other kind names async task threads.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;
    /**
     * Atomic because threads may be requested from several callers at once without duplicate
     * numbers.
     */
    public final AtomicInteger counter;

    /** Kind 1 starts numbering at 1, every other kind at 0. */
    public NamedThreadFactory(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1 -> this.counter = new AtomicInteger(1);
            default -> this.counter = new AtomicInteger(0);
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (kind) {
            case 0 -> {
                Thread t = new Thread(r);
                // Kind 0 counts from 0, so names run arch_disk_io_0, arch_disk_io_1 and so on.
                t.setName("arch_disk_io_" + counter.getAndIncrement());
                return t;
            }

            default -> {
                // Kind 1 counts from 1, so its first thread gets number 1, while other non-zero
                // kinds start at 0.
                return new Thread(r, DrawHelpers.concatIntSuffix(
                        counter.getAndIncrement(), "CrAsyncTask #"));
            }
        }
    }
}
