/*
 * Builds daemon threads named adult-continue-io, so pooled work never keeps the process alive at
 * exit.
 */
package app.playback;

import java.util.concurrent.ThreadFactory;

public final class AdultContinueThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "adult-continue-io");
        thread.setDaemon(true);
        return thread;
    }
}
