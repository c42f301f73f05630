// Stand-in (not Cronet's code): the UrlResponseInfo of the Cronet stand-in's responses.
package org.chromium.net.impl;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import org.chromium.net.UrlResponseInfo;

public class StubResponseInfo extends UrlResponseInfo {
    private final List<String> urlChain;
    private final int status;
    private final String statusText;
    private final List<Map.Entry<String, String>> headers;
    private final AtomicLong received;

    StubResponseInfo(List<String> urlChain, int status, String statusText, Map<String, List<String>> raw, AtomicLong received) {
        this.urlChain = Collections.unmodifiableList(new ArrayList<>(urlChain));
        this.status = status;
        this.statusText = statusText == null ? "" : statusText;
        List<Map.Entry<String, String>> list = new ArrayList<>();
        if (raw != null) {
            for (Map.Entry<String, List<String>> e : raw.entrySet()) {
                if (e.getKey() == null) continue; // the status line
                for (String v : e.getValue()) list.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), v));
            }
        }
        this.headers = Collections.unmodifiableList(list);
        this.received = received;
    }

    @Override public String getUrl() { return urlChain.get(urlChain.size() - 1); }
    @Override public List<String> getUrlChain() { return urlChain; }
    @Override public int getHttpStatusCode() { return status; }
    @Override public String getHttpStatusText() { return statusText; }
    @Override public List<Map.Entry<String, String>> getAllHeadersAsList() { return headers; }

    @Override
    public Map<String, List<String>> getAllHeaders() {
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, String> e : headers) map.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue());
        for (Map.Entry<String, List<String>> e : map.entrySet()) e.setValue(Collections.unmodifiableList(e.getValue()));
        return Collections.unmodifiableMap(map);
    }

    @Override public boolean wasCached() { return false; }
    @Override public String getNegotiatedProtocol() { return "http/1.1"; }
    @Override public String getProxyServer() { return ""; }
    @Override public long getReceivedByteCount() { return received.get(); }
}
