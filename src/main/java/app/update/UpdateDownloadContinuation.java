/*
 * Stores the locals of ApkDownloader.downloadWithRetries across a suspension: URL, temp file, API
 * client, manager, an iterator, a Function1 block and retry counters. On resume it records the
 * result, sets the top bit of stateBits and calls downloadWithRetries on its owner with null for
 * the five other arguments and itself last.
 */
package app.update;

import com.drareza.network.CronetApiClient;
import com.drareza.network.CronetManager;

import java.io.File;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class UpdateDownloadContinuation extends ContinuationImpl {
    public CronetApiClient apiClient;
    public Function1 block;
    public int count;
    public Iterator iterator;
    public CronetManager manager;
    public int offset;
    public final ApkDownloader owner;
    public int retries;
    public int attempt;
    public Object result;
    public int stateBits;
    public File tempFile;
    public String url;

    public UpdateDownloadContinuation(ApkDownloader apkDownloader, ContinuationImpl continuation) {
        super(continuation);
        this.owner = apkDownloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.downloadWithRetries(null, null, null, null, null, this);
    }
}
