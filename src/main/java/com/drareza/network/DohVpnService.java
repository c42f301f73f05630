/*
 * Runs a VPN interface limited to this app's own package that catches DNS queries sent to the
 * tunnel's DNS address and answers them itself. start() builds and establishes the interface, then
 * hands it to one worker thread where runTunnelWithRecovery() repeatedly calls runTunnel(), which
 * reads raw IPv4 packets and passes each to handlePacket(). handlePacket() picks out UDP port-53
 * queries and answers A queries with an address from the shared cache or DohDnsResolver, falling
 * back to a plain UDP resolver. It answers other query types with an empty reply and wraps each
 * reply in a new IPv4/UDP packet written back to the tunnel. Static state (isRunning, the DNS
 * cache and the listener lists) is shared with callers outside the service, and stop() clears it
 * and notifies state listeners.
 */
package com.drareza.network;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DohVpnService extends VpnService {

    private static final String TAG = "DohVpnService";
    /**
     * The tunnel address and the DNS address are separate /32 hosts; only VPN_DNS is routed into
     * the tunnel, so only traffic to it reaches runTunnel().
     */
    private static final String VPN_ADDRESS = "10.215.173.2";
    private static final String VPN_DNS = "10.215.173.1";
    private static final int VPN_PREFIX = 32;
    /**
     * MTU also sizes the read buffer in runTunnel() and the receive buffer in forwardToRealDns(),
     * so each holds at most 1500 bytes of a packet or reply.
     */
    private static final int MTU = 1500;
    /**
     * With a backoff of 2000 ms times the attempt number, the worker waits 2 s, 4 s and 6 s after
     * three unexpected tunnel exits, then gives up.
     */
    private static final int MAX_TUNNEL_RESTARTS = 3;
    private static final long RESTART_BACKOFF_MS = 2000;

    /**
     * Static, so cached answers outlive a stop and restart of the service within the process; keys
     * are hostnames exactly as read from the query.
     */
    private static final ConcurrentHashMap<String, CacheEntry> dnsCache = new ConcurrentHashMap<>();
    /**
     * Runnables queued by onReady() while the tunnel is down; they are run and cleared when
     * start() establishes the interface.
     */
    private static final List<Runnable> readyListeners = Collections.synchronizedList(new ArrayList<>());
    private static final List<Runnable> stateChangeListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Process-wide flag read by isActive(), syncState() and onReady(); it is set only after
     * establish() succeeds, unlike running, which start() sets before building the interface.
     */
    private static volatile boolean isRunning = false;

    private volatile ParcelFileDescriptor vpnInterface;
    /**
     * Two hours; entries older than this are refreshed through DoH but still served as a stale
     * fallback when DoH fails.
     */
    private static final long DNS_CACHE_TTL_MS = 2 * 60 * 60 * 1000L;

    /**
     * Per-instance guard: getAndSet in start() ignores repeated start commands, and clearing it
     * ends both the read loop and the restart loop.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private ExecutorService executor;

    /**
     * True only between a successful establish() and either stop() or the worker's exit.
     */
    public static boolean isActive() {
        return isRunning;
    }

    /**
     * Brings the service in line with the "doh_vpn_enabled" preference (drareza_prefs): started
     * when enabled and the VPN consent is already granted, stopped when disabled.
     */
    public static void syncState(android.content.Context context) {
        boolean enabled = context.getSharedPreferences("drareza_prefs", 0).getBoolean("doh_vpn_enabled", false);
        if (enabled && !isRunning) {
            // prepare() returns null only when VPN consent is already granted; otherwise the
            // returned consent Intent is ignored and the service stays off.
            if (VpnService.prepare(context) == null) {
                context.startService(new Intent(context, DohVpnService.class));
            }
        } else if (!enabled && isRunning) {
            context.stopService(new Intent(context, DohVpnService.class));
        }
    }

    public static void addStateChangeListener(Runnable listener) {
        stateChangeListeners.add(listener);
    }

    public static void removeStateChangeListener(Runnable listener) {
        stateChangeListeners.remove(listener);
    }

    private static void notifyStateChangeListeners() {
        // Iterating a synchronized list needs its lock held; each listener's exception is logged
        // so one failing listener does not stop the rest.
        synchronized (stateChangeListeners) {
            for (Runnable r : stateChangeListeners) {
                try {
                    r.run();
                } catch (Exception e) {
                    Log.w(TAG, "State change listener error", e);
                }
            }
        }
    }

    public static void onReady(Runnable listener) {
        // Runs the listener at once on the caller's thread when the tunnel is up; otherwise it
        // runs later on the thread that calls start().
        if (isRunning) {
            listener.run();
        } else {
            readyListeners.add(listener);
        }
    }

    private static void notifyReadyListeners() {
        synchronized (readyListeners) {
            for (Runnable r : readyListeners) {
                try {
                    r.run();
                } catch (Exception e) {
                    Log.w(TAG, "Ready listener error", e);
                }
            }
            // Clearing after the pass makes each queued listener run once.
            readyListeners.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A STOP action tears the service down and returns START_NOT_STICKY so it is not
        // recreated; any other start, including a null intent from a sticky restart, calls
        // start().
        if (intent != null && "STOP".equals(intent.getAction())) {
            stop();
            return START_NOT_STICKY;
        }
        start();
        return START_STICKY;
    }

    private void start() {
        // getAndSet returns the previous value, so only the first call while not running proceeds.
        if (running.getAndSet(true)) return;

        try {
            Builder builder = new Builder();
            builder.setSession("DrareZa DoH DNS");
            builder.addAddress(VPN_ADDRESS, VPN_PREFIX);
            builder.addDnsServer(VPN_DNS);
            builder.addRoute(VPN_DNS, VPN_PREFIX);
            builder.setMtu(MTU);
            // Blocking mode makes in.read() in runTunnel() wait for a packet instead of returning
            // at once.
            builder.setBlocking(true);

            // SPLIT TUNNEL: restrict VPN to our package only.
            // If this fails, do NOT create a device-wide VPN.
            String pkg = getPackageName();
            try {
                builder.addAllowedApplication(pkg);
                Log.i(TAG, "Split tunnel: VPN restricted to " + pkg);
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, "ABORTING: Cannot restrict VPN to " + pkg +
                    " -- refusing to create device-wide VPN", ex);
                running.set(false);
                stopSelf();
                return;
            }

            // establish() returns null when VPN permission has not been granted; each failure path
            // resets running so a later start can try again.
            vpnInterface = builder.establish();
            if (vpnInterface == null) {
                Log.e(TAG, "VPN interface failed to establish");
                running.set(false);
                stopSelf();
                return;
            }

            isRunning = true;
            notifyReadyListeners();
            notifyStateChangeListeners();
            Log.i(TAG, "DoH VPN started -- DrareZa DNS routed through DoH (split tunnel, pkg=" + pkg + ")");

            // A single-thread executor gives the tunnel one reader; stop() interrupts it through
            // shutdownNow().
            executor = Executors.newSingleThreadExecutor();
            executor.submit(this::runTunnelWithRecovery);

        } catch (Exception e) {
            Log.e(TAG, "Failed to start VPN", e);
            running.set(false);
            stopSelf();
        }
    }

    /**
     * Outer loop: restarts runTunnel() until the service is stopped
     * or MAX_TUNNEL_RESTARTS is reached.
     */
    private void runTunnelWithRecovery() {
        int attempt = 0;
        // attempt counts only unexpected exits; an interrupt while sleeping, as from
        // shutdownNow(), ends the loop without reaching the give-up branch.
        while (running.get() && attempt < MAX_TUNNEL_RESTARTS) {
            try {
                runTunnel();
                // runTunnel returned normally -- either user stop or FD closed
                if (!running.get()) {
                    break; // intentional stop
                }
                // Tunnel ended while the service is still running
                attempt++;
                Log.w(TAG, "Tunnel ended unexpectedly (attempt " + attempt + "/" + MAX_TUNNEL_RESTARTS + ")");
                Thread.sleep(RESTART_BACKOFF_MS * attempt);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Only the exhausted-retries path closes the interface and stops the service here; after
        // an intentional stop or interrupt, stop() has done that cleanup.
        if (attempt >= MAX_TUNNEL_RESTARTS) {
            Log.e(TAG, "Tunnel failed " + MAX_TUNNEL_RESTARTS + " times, giving up");
            running.set(false);
            closeVpnInterface();
            stopSelf();
        }
        // Clean up and notify UI
        boolean wasRunning = isRunning;
        isRunning = false;
        // Listeners hear about the drop only if isRunning was still set, so after stop() cleared
        // it they are not told twice.
        if (wasRunning) {
            notifyStateChangeListeners();
        }
        Log.i(TAG, "Tunnel worker finished");
    }

    private void runTunnel() {
        // Works on a local copy because closeVpnInterface() may null the field from another
        // thread.
        ParcelFileDescriptor fd = vpnInterface;
        if (fd == null) return;

        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor());
             FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {

            byte[] packet = new byte[MTU];
            while (running.get()) {
                int len = in.read(packet);
                // Zero or negative read results are skipped, so the loop ends only when running is
                // cleared or read throws.
                if (len <= 0) continue;

                ByteBuffer bb = ByteBuffer.wrap(packet, 0, len);
                DnsResult result = handlePacket(bb, len);
                // Packets that are not DNS queries produce null and are dropped; nothing is
                // written back for them.
                if (result != null && result.response != null) {
                    out.write(result.response);
                    out.flush();
                }
            }
        } catch (IOException e) {
            if (running.get()) {
                Log.e(TAG, "Tunnel I/O error", e);
            }
        }
    }

    private DnsResult handlePacket(ByteBuffer buf, int length) {
        // 20 bytes is the minimum IPv4 header; fields below are read by absolute index, so the
        // buffer position does not affect them.
        if (length < 20) return null;

        // Check IPv4
        int version = (buf.get(0) & 0xFF) >> 4;
        if (version != 4) return null;

        // IHL counts 32-bit words: a first byte of 0x45 gives 5 * 4 = 20, so the UDP header starts
        // at offset 20.
        int ihl = (buf.get(0) & 0xF) * 4;
        int protocol = buf.get(9) & 0xFF;
        if (protocol != 17) return null; // UDP only

        byte[] srcIp = new byte[4];
        byte[] dstIp = new byte[4];
        buf.position(12);
        buf.get(srcIp);
        buf.position(16);
        buf.get(dstIp);

        int udpOffset = ihl;
        if (length < udpOffset + 8) return null;

        // Ports are big-endian: bytes 0x00 0x35 give 53.
        int srcPort = ((buf.get(udpOffset) & 0xFF) << 8) | (buf.get(udpOffset + 1) & 0xFF);
        int dstPort = ((buf.get(udpOffset + 2) & 0xFF) << 8) | (buf.get(udpOffset + 3) & 0xFF);

        if (dstPort != 53) return null; // DNS only
        int dataOffset = udpOffset + 8;
        int dataLength = length - dataOffset;
        // 12 bytes is the DNS header; the helpers below parse the question from offset 12.
        if (dataLength < 12) return null;

        byte[] queryData = new byte[dataLength];
        buf.position(dataOffset);
        buf.get(queryData);

        // Extract hostname from DNS question
        String hostname = extractHostname(queryData);
        if (hostname == null) return null;

        // Check query type
        int qtype = getQueryType(queryData);

        // For non-A queries (e.g. AAAA), return empty response
        if (qtype != 1) {
            byte[] emptyResponse = buildEmptyDnsResponse(queryData);
            if (emptyResponse == null) return null;
            // Source and destination are passed swapped so the reply goes from the tunnel DNS
            // address and port 53 back to the querying socket.
            return buildResponsePacket(emptyResponse, dstIp, srcIp, dstPort, srcPort);
        }

        // For A records, resolve via DoH
        CacheEntry cached = dnsCache.get(hostname);
        String ip = resolveViaDoH(hostname);
        if (cached == null || !cached.isValid() || ip == null || !ip.equals(cached.ip)) {
            Log.i(TAG, "DNS: " + hostname + " -> " + (ip != null ? ip : "FAILED") + " (DoH)");
        }
        if (ip == null) {
            // With neither a DoH answer nor any cached entry, the raw query goes to a plain
            // resolver outside the tunnel and its reply is passed through unchanged.
            byte[] forwarded = forwardToRealDns(queryData);
            if (forwarded == null) return null;
            return buildResponsePacket(forwarded, dstIp, srcIp, dstPort, srcPort);
        }

        byte[] dnsResponse = buildDnsResponse(queryData, ip);
        if (dnsResponse == null) return null;
        return buildResponsePacket(dnsResponse, dstIp, srcIp, dstPort, srcPort);
    }

    private String resolveViaDoH(String hostname) {
        // Check cache first
        CacheEntry entry = dnsCache.get(hostname);
        // A fresh entry answers without a network call; an expired one stays in entry for the
        // stale fallback below.
        if (entry != null && entry.isValid()) {
            return entry.ip;
        }

        try {
            DohDnsResolver resolver = DohDnsResolver.Companion.getInstance();
            if (resolver == null) return null;

            List<InetAddress> addresses = resolver.resolveBlocking(hostname);
            if (addresses != null && !addresses.isEmpty()) {
                // Only the first returned address is cached and answered; the lookup runs on the
                // tunnel thread, so no further packets are read until it returns.
                String ip = addresses.get(0).getHostAddress();
                dnsCache.put(hostname, new CacheEntry(ip));
                return ip;
            }
        } catch (Exception e) {
            Log.w(TAG, "DoH failed for " + hostname, e);
        }

        // Fallback: return stale cache entry if DoH fails
        if (entry != null) {
            Log.w(TAG, "Using stale cache for " + hostname + " -> " + entry.ip);
            return entry.ip;
        }
        return null;
    }

    private String extractHostname(byte[] query) {
        try {
            StringBuilder hostname = new StringBuilder();
            // Walks length-prefixed labels: bytes 3,a,b,c,3,c,o,m,0 give "abc.com", with each byte
            // cast straight to a char.
            int pos = 12; // After DNS header
            while (pos < query.length) {
                int len = query[pos] & 0xFF;
                if (len == 0) break;
                if (hostname.length() > 0) hostname.append('.');
                pos++;
                // The pos bound stops a label whose length runs past the data, returning what was
                // read so far.
                for (int i = 0; i < len && pos < query.length; i++) {
                    hostname.append((char) query[pos++]);
                }
            }
            return hostname.length() > 0 ? hostname.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private int getQueryType(byte[] query) {
        try {
            // Skips the same labels as extractHostname(), then steps over the zero byte to the two
            // QTYPE bytes.
            int pos = 12;
            while (pos < query.length) {
                int len = query[pos] & 0xFF;
                if (len == 0) break;
                pos += len + 1;
            }
            pos++;
            // Returns -1 when the question ends before QTYPE, which handlePacket() treats as a
            // non-A type.
            if (pos + 2 > query.length) return -1;
            return ((query[pos] & 0xFF) << 8) | (query[pos + 1] & 0xFF);
        } catch (Exception e) {
            return -1;
        }
    }

    private byte[] buildDnsResponse(byte[] query, String ip) {
        try {
            // A numeric address string is parsed without a lookup; an IPv6 result fails the 4-byte
            // check and yields null.
            byte[] ipBytes = InetAddress.getByName(ip).getAddress();
            if (ipBytes.length != 4) return null;

            // Parse question section boundaries
            int pos = 12;
            while (pos < query.length) {
                int len = query[pos] & 0xFF;
                if (len == 0) break;
                pos += len + 1;
            }
            // questionEnd covers the zero byte plus 2-byte QTYPE and 2-byte QCLASS: a name ending
            // with its zero byte at offset 29 gives questionEnd 34.
            int questionEnd = pos + 5; // null terminator + QTYPE + QCLASS

            // Response: header(12) + question + answer
            int responseLen = questionEnd + 16;
            byte[] response = new byte[responseLen];

            // Copy header (12 bytes)
            System.arraycopy(query, 0, response, 0, 12);
            // These flags replace whatever the query carried, with RCODE 0; the ID in bytes 0-1
            // and QDCOUNT in bytes 4-5 stay from the query.
            response[2] = (byte) 0x81; // QR=1, RD=1
            response[3] = (byte) 0x80; // RA=1
            response[6] = 0; response[7] = 1; // ANCOUNT=1
            response[8] = 0; response[9] = 0; response[10] = 0; response[11] = 0; // NSCOUNT=0, ARCOUNT=0

            // Copy question section
            System.arraycopy(query, 12, response, 12, questionEnd - 12);

            // Answer section -- starts right after question, NOT at query.length
            int ansOffset = questionEnd;
            // 0xC0 0x0C is a compression pointer to offset 12, where the question name starts.
            response[ansOffset] = (byte) 0xC0;      // name pointer
            response[ansOffset + 1] = 12;
            response[ansOffset + 2] = 0; response[ansOffset + 3] = 1;  // TYPE=A
            response[ansOffset + 4] = 0; response[ansOffset + 5] = 1;  // CLASS=IN
            response[ansOffset + 6] = 0; response[ansOffset + 7] = 0; // TTL=300
            response[ansOffset + 8] = 0x01; response[ansOffset + 9] = 0x2C;
            response[ansOffset + 10] = 0; response[ansOffset + 11] = (byte) ipBytes.length; // RDLENGTH=4
            System.arraycopy(ipBytes, 0, response, ansOffset + 12, ipBytes.length); // RDATA

            return response;
        } catch (Exception e) {
            Log.e(TAG, "Failed to build DNS response", e);
            return null;
        }
    }

    private byte[] buildEmptyDnsResponse(byte[] query) {
        try {
            int pos = 12;
            while (pos < query.length) {
                int len = query[pos] & 0xFF;
                if (len == 0) break;
                pos += len + 1;
            }
            int questionEnd = pos + 5;
            // The reply is the header and question only, cut at questionEnd; zeroing the three
            // counts leaves QDCOUNT from the query.
            byte[] response = new byte[questionEnd];
            System.arraycopy(query, 0, response, 0, questionEnd);
            response[2] = (byte) 0x81;
            response[3] = (byte) 0x80;
            response[6] = 0; response[7] = 0; response[8] = 0; response[9] = 0; response[10] = 0; response[11] = 0;
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    private DnsResult buildResponsePacket(byte[] dnsPayload, byte[] srcIp, byte[] dstIp, int srcPort, int dstPort) {
        try {
            // Total length is the 20-byte IPv4 header plus the 8-byte UDP header plus the payload:
            // a 50-byte DNS reply gives 78, written big-endian into bytes 2-3.
            int totalLen = 20 + 8 + dnsPayload.length;
            byte[] packet = new byte[totalLen];

            // IPv4 header
            packet[0] = 0x45;
            packet[1] = 0;
            packet[2] = (byte) (totalLen >> 8);
            packet[3] = (byte) totalLen;
            packet[4] = 0; packet[5] = 0; // Identification
            packet[6] = 0x40; packet[7] = 0; // Flags + Fragment offset
            packet[8] = 0x40; // TTL=64
            packet[9] = 17;   // Protocol=UDP

            System.arraycopy(srcIp, 0, packet, 12, 4);
            System.arraycopy(dstIp, 0, packet, 16, 4);

            // Header checksum
            int sum = 0;
            for (int i = 0; i < 20; i += 2) {
                sum += ((packet[i] & 0xFF) << 8) | (packet[i + 1] & 0xFF);
            }
            while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
            sum = ~sum & 0xFFFF;
            packet[10] = (byte) (sum >> 8);
            packet[11] = (byte) sum;

            // UDP header
            packet[20] = (byte) (srcPort >> 8);
            packet[21] = (byte) srcPort;
            packet[22] = (byte) (dstPort >> 8);
            packet[23] = (byte) dstPort;
            int udpLen = 8 + dnsPayload.length;
            packet[24] = (byte) (udpLen >> 8);
            packet[25] = (byte) udpLen;
            packet[26] = 0; packet[27] = 0; // Checksum (0 = optional for IPv4)

            // DNS payload
            System.arraycopy(dnsPayload, 0, packet, 28, dnsPayload.length);

            DnsResult result = new DnsResult();
            result.response = packet;
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Failed to build response packet", e);
            return null;
        }
    }

    private byte[] forwardToRealDns(byte[] query) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // protect() exempts this socket from the VPN's routing so the query leaves through the
            // normal network.
            protect(socket);

            // Use 8.8.8.8 as fallback; this bypasses DoH
            InetAddress dnsServer = InetAddress.getByName("8.8.8.8");
            DatagramPacket send = new DatagramPacket(query, query.length, dnsServer, 53);
            socket.send(send);

            // The timeout applies to receive(); a timeout or any other error returns null, and
            // handlePacket() then drops the query.
            socket.setSoTimeout(5000);
            byte[] buf = new byte[MTU];
            DatagramPacket recv = new DatagramPacket(buf, buf.length);
            socket.receive(recv);

            byte[] result = new byte[recv.getLength()];
            System.arraycopy(buf, 0, result, 0, recv.getLength());
            return result;
        } catch (Exception e) {
            return null; // fail silently
        } finally {
            if (socket != null) socket.close();
        }
    }

    private void closeVpnInterface() {
        // Nulls the field before closing so runTunnel() and later calls see no interface; close
        // errors are ignored.
        ParcelFileDescriptor vpnFd = vpnInterface;
        vpnInterface = null;
        if (vpnFd != null) {
            try {
                vpnFd.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void stop() {
        // Clearing running first ends the tunnel and restart loops; shutdownNow() interrupts the
        // worker if it is sleeping between restarts.
        running.set(false);
        boolean wasRunning = isRunning;
        isRunning = false;
        closeVpnInterface();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (wasRunning) {
            notifyStateChangeListeners();
        }
        // stopSelf() leads to onDestroy(), which calls stop() again; that call finds isRunning
        // false and executor null, so it notifies no one.
        stopSelf();
        Log.i(TAG, "DoH VPN stopped");
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        // Called when another VPN takes over or user disables from system settings
        Log.w(TAG, "VPN revoked (another VPN took over or user disabled)");
        stop(); // stop() already calls notifyStateChangeListeners
    }

    // --- Cache entry with TTL ---

    public static class CacheEntry {
        final String ip;
        final long expiresAt;

        public CacheEntry(String ip) {
            this.ip = ip;
            // Expiry is fixed at creation, two hours after the wall-clock time the entry was made.
            this.expiresAt = System.currentTimeMillis() + DNS_CACHE_TTL_MS;
        }

        public boolean isValid() {
            return System.currentTimeMillis() < expiresAt;
        }
    }

    // --- Inner class for DNS result ---

    private static class DnsResult {
        /**
         * Holds the whole IPv4 packet to write to the tunnel, not just the DNS payload.
         */
        byte[] response;
    }
}
