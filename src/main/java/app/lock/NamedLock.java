/*
 * Gives every instance created with the same name the same ReentrantLock. The lock is looked up or
 * created in the static locks map while the cacheMonitor monitor is held, so two threads asking
 * for one name at once cannot each create their own lock.
 */
package app.lock;

import androidx.lifecycle.X_2;

import app.ipc.LockFile;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class NamedLock {

    public static final X_2 cacheMonitor = new X_2(27);
    public static final LinkedHashMap locks = new LinkedHashMap();
    public final ReentrantLock lock;
    public final LockFile lockFile;

    public NamedLock(String name, boolean enableFileDiagnostics) {
        X_2 aMonitor = cacheMonitor;
        ReentrantLock l;
        // One shared in-process lock per name
        synchronized(aMonitor) {
            LinkedHashMap m = locks;
            Object o = m.get(name);
            if (o == null) {
                o = new ReentrantLock();
                m.put(name, o);
            }
            l = (ReentrantLock)o;
        }
        this.lock = l;
        LockFile f;
        // With diagnostics on, lockFile gets a path made of the name plus ".lck" (for example
        // "cache" becomes "cache.lck"). With diagnostics off, lockFile stays null, so callers must
        // check for null before using it.
        if (enableFileDiagnostics) {
            f = new LockFile();
            f.path = name.concat(".lck");
        }
        else
            f = null;
        this.lockFile = f;
    }
}
