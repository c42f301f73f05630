// Backend stand-in: the endpoints of the app's service (catalogue CDN, search, VOD/adult browse, live, EPG, sports, play minting, saves, profiles, payments, ACS, device status, config, updates, images, streams), answered from the data set and in-memory state.
package stubs.backend;

import static stubs.backend.Json.dbl;
import static stubs.backend.Json.list;
import static stubs.backend.Json.map;
import static stubs.backend.Json.num;
import static stubs.backend.Json.obj;
import static stubs.backend.Json.str;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.backend.BackendServer.Request;
import stubs.backend.BackendServer.Response;

public final class Service {
    private final Data d;
    private final long startedAt = System.currentTimeMillis() / 1000;
    private volatile int port;

    public Service(File dataDir) { d = new Data(dataDir); }

    void setPort(int port) { this.port = port; }

    public File dataDir() { return d.dir; }

    /** Current time in epoch seconds (tests may move it with the system property drareza.backend.clockOffsetSec). */
    static long now() { return nowMs() / 1000; }

    /** Current time in epoch milliseconds, with the same offset. */
    static long nowMs() { return System.currentTimeMillis() + 1000 * Long.getLong("drareza.backend.clockOffsetSec", 0L); }

    // ================================================================== dispatch
    public Response handle(Request r) {
        String p = r.path;
        String host = r.host;
        if (p.isEmpty()) p = "/";
        Response fault = passingFault(p);
        if (fault != null) return fault;

        // DNS over HTTPS (1.1.1.1/dns-query, 8.8.8.8/resolve, 8.8.4.4/resolve)
        if (p.equals("/dns-query") || p.equals("/resolve")) return doh(r);
        // images: any path with an image extension
        String lower = p.toLowerCase(Locale.ROOT);
        if (lower.matches(".*\\.(png|jpe?g|webp|gif|ico)$")) return image(lower);

        // remote config, DNS bootstrap, updates
        if (p.equals("/remote-config.json") || p.equals("/config.json")) return Response.json(d.service.get("remote_config"));
        if (p.equals("/lldns.json")) return lldns();
        if (p.equals("/version.json")) return version("version", "drareza-10.0.0280.apk");
        if (p.equals("/version-next.json")) return version("version_next", "drareza-10.0.0281.apk");
        if (p.startsWith("/apk/") && p.endsWith(".apk")) return apk(p);

        // login / activation (licence check: never active)
        if (p.contains("/bp_login_api/") && p.contains("/device/status")) return deviceStatus(r);
        if (p.contains("/bp_login_api/") && p.contains("/message/receipt")) return messageReceipt(r);

        // B2C per-account server
        int b2c = p.indexOf("/play/b2c/v1/");
        if (b2c >= 0) return b2c(r, p.substring(b2c + "/play/b2c/v1/".length()));

        // catalogue CDN
        if (p.startsWith(Data.RAILS_HASH + "/")) return rails(r, p.substring(Data.RAILS_HASH.length()));
        if (p.startsWith(Data.LIVE_HASH + "/")) return liveRails(p.substring(Data.LIVE_HASH.length()));
        if (p.equals("/v10/live_tv/live_tv_regions_and_categories.json")) return liveTvMaster();
        if (p.equals("/v11/24_7/live_247_categories.json")) return fastMaster();
        if (p.equals("/v11/18/jsons/adult_categories.json")) return adultMaster();
        if (p.startsWith("/v10/live_tv/") && p.endsWith(".json")) return section(d.liveCategories, lastStem(p), "live");
        if (p.startsWith("/v11/24_7/") && p.endsWith(".json")) return section(d.fastCategories, lastStem(p), "247");
        if (p.startsWith("/v11/18/jsons/") && p.endsWith(".json")) return section(d.adultCategories, lastStem(p), "xxx");
        if (p.startsWith("/live-tv-channels/") || p.startsWith("/live_tv_channels/")) return Response.json(410, obj("error", "gone"));
        if (p.startsWith("/cdn/v10/sport-event/")) return sportFeed(lastStem(p));
        if (p.startsWith("/v10/people/") && p.endsWith(".json")) return person(lastStem(p));
        if (p.startsWith("/v10/catalog-cache/")) return catalogCache(lastStem(p));

        // search and browse APIs
        if (p.equals("/v1/search") || p.startsWith("/v1/search/")) return search(r);
        Matcher vb = Pattern.compile("^(?:/vod)?/([msh])/api/v1(/.*)$").matcher(p);
        if (vb.matches()) return vodBrowse(r, vb.group(1), vb.group(2));
        if (p.startsWith("/x/api/v1/")) return adultApi(r, p.substring("/x/api/v1".length()));

        // v10/v11 API
        switch (p) {
            case "/v11/movie": case "/v10/movie": return vodPlay(r, "movie");
            case "/v11/episode": case "/v10/episode": return vodPlay(r, "episode");
            case "/v10/channel": return channelPlay(r, "live");
            case "/v11/247": return channelPlay(r, "247");
            case "/v11/xxx": return channelPlay(r, "xxx");
            case "/v10/channels": return channelsBatch(r);
            case "/v10/sport-event/play": return sportPlay(r, false);
            case "/v10/sport-team/play": return sportPlay(r, true);
            case "/v10/channel-settings": return channelSettings(r);
            case "/v11/vod/broken": case "/v10/vod/broken": return vodBroken(r);
            case "/v10/off-air/signal": case "/v10/off-air/report": return offAir(r);
            case "/v10/hero-ads": return heroAds(r);
            case "/v1/playlist-stuck": return Response.json(obj("success", true, "received", true));
            default: break;
        }
        if (p.contains("/stream_init/")) return streamInit(p);
        if (p.contains("/api/v1/10/")) return qoe(r);

        // saves, profiles, payments, ACS, profile cache probe
        int sv = p.indexOf("/save/v10/");
        if (sv >= 0) return saves(r, p.substring(sv + "/save/v10/".length()));
        int pr = p.indexOf("/wp-json/drareza/v2/");
        if (pr >= 0) return profiles(r, p.substring(pr + "/wp-json/drareza/v2/".length()));
        if (p.endsWith("/ping")) return Response.json(obj("success", true, "time", now()));
        int acs = p.indexOf("/wp-json/acs_api/v1/");
        if (acs >= 0) return acs(r, p.substring(acs + "/wp-json/acs_api/v1/".length()));
        int it = p.indexOf("/wp-json/player/v2/italia");
        if (it >= 0) return italia(r, p.substring(it + "/wp-json/player/v2/italia".length()));
        Matcher pc = Pattern.compile("^/v10/ffabiu/fadnfadio/([^/]+)/([^/]+)/cache\\.json$").matcher(p);
        if (pc.matches()) return profileCache(pc.group(1), pc.group(2));

        // EPG
        if (p.startsWith("/epg/")) return epg(r, p.substring(5));

        // streams
        Response media = stream(r, p);
        if (media != null) return media;
        if (p.equals("/") && (r.method.equals("HEAD") || r.method.equals("GET"))) return Response.text(200, "text/plain", "backend stand-in\n");
        return Response.json(404, obj("success", false, "error", "not_found", "path", p, "host", host));
    }

    private static String lastStem(String p) {
        String s = p.substring(p.lastIndexOf('/') + 1);
        int dot = s.lastIndexOf('.');
        return dot > 0 ? s.substring(0, dot) : s;
    }

    private static int intq(Request r, String k, int dflt) {
        String v = r.q(k);
        if (v == null || v.isBlank()) return dflt;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static String iso(long epochSec) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSec * 1000));
    }

    static String xmltv(long epochSec) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSec * 1000)) + " +0000";
    }

    private static boolean hasBearer(Request r) {
        String a = r.header("authorization");
        return a != null && !a.replaceFirst("(?i)^bearer", "").isBlank();
    }

    // ================================================================== DNS, images, config, updates
    private Response doh(Request r) {
        String name = r.q("name") == null ? "" : r.q("name");
        List<Object> answer = new ArrayList<>();
        if (!name.isBlank()) answer.add(obj("name", name.endsWith(".") ? name : name + ".", "type", 1, "TTL", 300, "data", "127.0.0.1"));
        Map<String, Object> out = obj("Status", name.isBlank() ? 1 : 0, "TC", false, "RD", true, "RA", true, "AD", false, "CD", false,
            "Question", List.of(obj("name", name, "type", 1)), "Answer", answer);
        return new Response(200, "application/dns-json", Json.write(out).getBytes(StandardCharsets.UTF_8));
    }

    private Response image(String p) {
        int w = 64, h = 64, rgb = 0x777777;
        if (p.contains("poster")) { w = 120; h = 180; rgb = 0x2F4F9F; }
        else if (p.contains("hero_ads") || p.contains("promotions")) { w = 320; h = 180; rgb = 0x9F4F2F; }
        else if (p.contains("backdrop") || p.contains("detail_card") || p.contains("hero")) { w = 320; h = 180; rgb = 0x2F7F4F; }
        else if (p.contains("still") || p.contains("episode")) { w = 160; h = 90; rgb = 0x7F7F2F; }
        else if (p.contains("people") || p.contains("person")) { w = 96; h = 96; rgb = 0xB07F5F; }
        else if (p.contains("logo")) { w = 96; h = 96; rgb = 0xC03030; }
        else if (p.contains("/x/")) { w = 120; h = 90; rgb = 0x5F2F5F; }
        Response res = Response.bytes("image/png", Media.png(w, h, rgb));
        return res;
    }

    private Response lldns() {
        Map<String, Object> hosts = new LinkedHashMap<>();
        for (String hst : Tls.HOSTS) if (!hst.startsWith("*") && !hst.equals("localhost")) hosts.put(hst, obj("ipv4", List.of("127.0.0.1")));
        return Response.json(obj("version", 1, "hosts", hosts, "dns_policy", obj("record_ttl_seconds", 172800)));
    }

    private Response version(String key, String apkName) {
        Map<String, Object> v = new LinkedHashMap<>(map(d.service.get(key)));
        v.put("apk_url", Data.UPDATES + "/apk/" + apkName);
        v.put("apk_url_latest", Data.UPDATES + "/apk/latest/" + apkName);
        return Response.json(v);
    }

    private Response apk(String p) {
        Map<String, Object> v = map(d.service.get(p.contains("0281") ? "version_next" : "version"));
        Response res = Response.bytes("application/vnd.android.package-archive", Media.apk(str(v, "version_name"), num(v, "version_code", 0)));
        return res;
    }

    // ================================================================== device status (never active)
    private Response deviceStatus(Request r) {
        if (!r.method.equals("POST")) return Response.json(405, obj("success", false, "message", "POST only"));
        Map<String, Object> body = r.jsonBody();
        String key = str(body, "device_key");
        Map<String, Object> data = obj(
            "device_key", key,
            "status", "pending",
            "message", "This device is not activated. Activate it on the web site with code " + (key == null ? "" : key) + ".",
            "can_continue", "0",
            "user_state", "not_activated",
            "messages", d.service.get("messages"));
        return Response.json(obj("success", true, "message", "Device not activated", "data", data));
    }

    // ================================================================== B2C (subscription never active)
    private Response b2c(Request r, String sub) {
        if (sub.equals("auth")) {
            return Response.json(403, obj("errors", obj("message", "Your subscription is not active.", "status_code", 403)));
        }
        String auth = r.header("authorization");
        if (auth == null || auth.isBlank()) return Response.json(401, obj("errors", obj("message", "Not authenticated", "status_code", 401)));
        int perPage = Math.max(1, intq(r, "per_page", 50));
        int page = Math.max(1, intq(r, "page", 1));
        String search = r.q("search");
        String cat = r.q("category_id");
        if (sub.equals("content/live")) {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> c : d.channels.values()) {
                if (!"live".equals(c.get("kind")) && !"247".equals(c.get("kind"))) continue;
                if (cat != null && !cat.isBlank() && !cat.equals(str(c, "category"))) continue;
                if (search != null && !search.isBlank() && !Data.matches(str(c, "name"), search)) continue;
                all.add(b2cLive(c));
            }
            return Response.json(paged(all, page, perPage));
        }
        if (sub.equals("content/vod")) {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> m : d.movies.values()) {
                if (cat != null && !cat.isBlank() && !list(m.get("tags")).contains(cat)) continue;
                if (search != null && !search.isBlank() && !Data.matches(str(m, "title"), search)) continue;
                all.add(b2cVod(m));
            }
            return Response.json(paged(all, page, perPage));
        }
        if (sub.startsWith("content/vod/")) {
            Map<String, Object> m = d.movies.get(parseLong(sub.substring("content/vod/".length())));
            if (m == null) return Response.json(404, obj("errors", obj("message", "not found", "status_code", 404)));
            long id = num(m, "id", 0);
            return Response.json(obj("info", movieData(m), "vod", obj("stream_id", String.valueOf(id), "name", str(m, "title"),
                "added", String.valueOf(num(m, "added", 0)), "links", obj("m3u8", Data.movieHls(id), "mp4", Data.moviePlay(id), "mkv", null))));
        }
        if (sub.equals("content/series")) {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> s : d.series.values()) {
                if (cat != null && !cat.isBlank() && !list(s.get("tags")).contains(cat)) continue;
                if (search != null && !search.isBlank() && !Data.matches(str(s, "title"), search)) continue;
                all.add(seriesItem(s));
            }
            return Response.json(paged(all, page, perPage));
        }
        if (sub.startsWith("content/series/")) {
            Map<String, Object> s = d.series.get(parseLong(sub.substring("content/series/".length())));
            if (s == null) return Response.json(404, obj("errors", obj("message", "not found", "status_code", 404)));
            return Response.json(b2cSeriesDetail(s));
        }
        if (sub.equals("categories/vod") || sub.equals("categories/series") || sub.equals("categories/live")) {
            List<Object> cats = new ArrayList<>();
            if (sub.endsWith("live")) {
                for (Map<String, Object> c : d.liveCategories.values()) cats.add(obj("category_id", str(c, "id"), "category_name", str(c, "name"), "parent_id", 0));
            } else {
                for (Map.Entry<String, String> t : d.tagLabels.entrySet()) cats.add(obj("category_id", t.getKey(), "category_name", t.getValue(), "parent_id", 0));
            }
            return Response.json(obj("content", cats, "cache", obj("bouquets_key", "standin-" + startedAt)));
        }
        if (sub.equals("user-info")) {
            return Response.json(obj("user_info", obj("username", null, "message", "Subscription not active", "auth", 0, "status", "Inactive",
                "expire_at", null, "active_connections", "0", "created_at", null, "max_connections", "0", "allowed_output_formats", List.of("m3u8", "ts")),
                "server_info", obj("time_now", iso(now()))));
        }
        return Response.json(404, obj("errors", obj("message", "unknown endpoint", "status_code", 404)));
    }

    private Map<String, Object> paged(List<Object> all, int page, int perPage) {
        int total = all.size();
        int pages = Math.max(1, (total + perPage - 1) / perPage);
        int from = Math.min(total, (page - 1) * perPage), to = Math.min(total, from + perPage);
        return obj("content", new ArrayList<>(all.subList(from, to)),
            "pagination", obj("page", page, "per_page", perPage, "total_pages", pages, "total_items", total),
            "cache", obj("bouquets_key", "standin-" + startedAt));
    }

    private static long parseLong(String s) {
        try { return Long.parseLong(s.replaceAll("\\.json$", "").trim()); } catch (NumberFormatException e) { return -1; }
    }

    private Map<String, Object> b2cLive(Map<String, Object> c) {
        String id = str(c, "id");
        List<Object> cats = new ArrayList<>();
        try { cats.add(Integer.parseInt(str(c, "category"))); } catch (RuntimeException ignored) { }
        return obj("num", (int) num(c, "num", 0), "name", str(c, "name"), "stream_type", "live", "stream_id", id,
            "stream_icon", Data.logo(id), "epg_channel_id", "ch" + id, "added", String.valueOf(startedAt),
            "category_id", str(c, "category"), "is_adult", "xxx".equals(c.get("kind")) ? 1 : 0, "custom_sid", "", "tv_archive", 0,
            "direct_source", "", "epg_url", Data.epgUrl(id), "epg_nn_url", Data.epgNowNextUrl(id), "is_live", true,
            "tv_archive_duration", 0, "links", obj("m3u8", Data.liveHls(id), "ts", Data.liveTs(id)), "categories", cats);
    }

    private Map<String, Object> b2cVod(Map<String, Object> m) {
        long id = num(m, "id", 0);
        return obj("num", (int) id, "name", str(m, "title"), "stream_type", "movie", "stream_id", String.valueOf(id),
            "stream_icon", Data.moviePoster(id), "rating", String.valueOf(dbl(m, "rating", 0)), "rating_5based", dbl(m, "rating", 0) / 2,
            "added", String.valueOf(num(m, "added", 0)), "category_id", str(list(m.get("tags")).isEmpty() ? null : list(m.get("tags")).get(0)),
            "container_extension", "mp4", "custom_sid", "", "direct_source", "", "plot", str(m, "plot"), "cast", d.names(m.get("cast")),
            "director", d.personName(m.get("director")), "genre", d.genres(m), "release_date", num(m, "year", 2020) + "-01-01",
            "duration", Data.minutes(num(m, "duration_sec", 0)), "duration_secs", (int) num(m, "duration_sec", 0),
            "youtube_trailer", "", "tmdb_id", String.valueOf(id), "backdrop", Data.movieBackdrop(id), "backdrop_path", Data.movieBackdrop(id),
            "links", obj("m3u8", Data.movieHls(id), "mp4", Data.moviePlay(id), "mkv", null));
    }

    private Map<String, Object> movieData(Map<String, Object> m) {
        long id = num(m, "id", 0);
        return obj("stream_id", String.valueOf(id), "name", str(m, "title"), "plot", str(m, "plot"), "cast", d.names(m.get("cast")),
            "director", d.personName(m.get("director")), "genre", d.genres(m), "release_date", num(m, "year", 2020) + "-01-01",
            "duration", Data.minutes(num(m, "duration_sec", 0)), "duration_secs", (int) num(m, "duration_sec", 0),
            "rating", String.valueOf(dbl(m, "rating", 0)), "rating_5based", dbl(m, "rating", 0) / 2, "cover", Data.moviePoster(id),
            "movie_image", Data.moviePoster(id), "backdrop", Data.movieBackdrop(id), "backdrop_path", List.of(Data.movieBackdrop(id)),
            "youtube_trailer", "", "tmdb_id", String.valueOf(id), "age", str(m, "age"), "mpaa_rating", str(m, "age"),
            "container_extension", "mp4", "playUrl", Data.moviePlay(id));
    }

    private Map<String, Object> seriesItem(Map<String, Object> s) {
        long id = num(s, "id", 0);
        List<Object> cats = new ArrayList<>();
        return obj("series_id", String.valueOf(id), "name", str(s, "title"), "cover", Data.seriesPoster(id), "plot", str(s, "plot"),
            "cast", d.names(s.get("cast")), "director", d.personName(s.get("creator")), "genre", d.genres(s),
            "release_date", num(s, "year", 2020) + "-01-01", "rating", String.valueOf(dbl(s, "rating", 0)), "rating_5based", dbl(s, "rating", 0) / 2,
            "backdrop_path", List.of(Data.seriesBackdrop(id)), "youtube_trailer", "", "tmdb_id", String.valueOf(id),
            "category_id", str(list(s.get("tags")).isEmpty() ? null : list(s.get("tags")).get(0)), "categories", cats,
            "details_url", Data.seriesDetailUrl(id));
    }

    private Map<String, Object> b2cSeriesDetail(Map<String, Object> s) {
        long sid = num(s, "id", 0);
        List<Object> seasons = new ArrayList<>();
        Map<String, Object> eps = new LinkedHashMap<>();
        for (Object so : list(s.get("seasons"))) {
            long sn = num(map(so), "season", 1);
            List<Object> ep = new ArrayList<>();
            for (Object eo : list(map(so).get("episodes"))) {
                long en = num(map(eo), "ep", 1), eid = sid * 1000 + sn * 100 + en;
                long du = num(map(eo), "duration_sec", 0);
                ep.add(obj("id", String.valueOf(eid), "episode_num", (int) en, "title", str(map(eo), "title"), "added", String.valueOf(num(s, "added", 0)),
                    "season", (int) sn, "container_extension", "mp4",
                    "info", obj("air_date", num(s, "year", 2020) + "-01-0" + Math.min(9, en), "plot", str(map(eo), "plot"),
                        "duration", Data.minutes(du), "duration_secs", (int) du, "movie_image", Data.still(sid, sn, en)),
                    "links", obj("m3u8", Data.episodeHls(eid), "mp4", Data.episodePlay(eid), "mkv", null)));
            }
            eps.put(String.valueOf(sn), ep);
            seasons.add(obj("id", (int) sn, "season_number", (int) sn, "name", str(map(so), "name"), "episode_count", ep.size(),
                "cover", Data.seriesPoster(sid), "air_date", num(s, "year", 2020) + "-01-01"));
        }
        Map<String, Object> info = seriesItem(s);
        info.put("seasons", seasons);
        return obj("seasons", seasons, "info", info, "episodes", eps);
    }

    // ================================================================== catalogue CDN (rails)
    private Response rails(Request r, String sub) {
        if (sub.equals("/aegvca.json")) return rootIndex();
        Matcher m;
        if ((m = Pattern.compile("^/U8X4TpgboF/(\\d+)\\.json$").matcher(sub)).matches()) return movieDetail(Long.parseLong(m.group(1)));
        if ((m = Pattern.compile("^/7PqX2sNwKd/(\\d+)\\.json$").matcher(sub)).matches()) {
            long id = Long.parseLong(m.group(1));
            boolean personHost = r.host.equals("cdn.example");
            if ((personHost || !d.series.containsKey(id)) && d.people.containsKey(id)) return person(m.group(1));
            return seriesDetail(id);
        }
        if ((m = Pattern.compile("^/([A-Za-z0-9]+)/(\\d+)_(\\d+)_prm\\.json$").matcher(sub)).matches())
            return railManifest(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        if ((m = Pattern.compile("^/rails/(.+)_(\\d+)\\.json$").matcher(sub)).matches()) return railChunk(m.group(1), Integer.parseInt(m.group(2)));
        if ((m = Pattern.compile("^/crew/([ms])(\\d+)\\.json$").matcher(sub)).matches()) return crew(m.group(1), Long.parseLong(m.group(2)));
        return Response.json(404, obj("error", "not_found"));
    }

    private static final String[][] RAIL_FOLDERS = {{"CDXVEGEAYF", "h"}, {"DVlVj6OS19", "m"}, {"DzoMlxnfWx", "s"}};

    private Response rootIndex() {
        Map<String, Object> out = obj("e", startedAt);
        for (String[] f : RAIL_FOLDERS) out.put(f[1] + "1", List.of(Data.RAILS + Data.RAILS_HASH + "/" + f[0] + "/1_01_prm.json", startedAt));
        out.put("l", List.of(Data.RAILS + "/v10/live_tv/live_tv_regions_and_categories.json", startedAt));
        out.put("s", List.of(Data.RAILS + "/cdn/v10/sport-event/lse.json", startedAt));
        out.put("f", List.of(Data.RAILS + "/v11/24_7/live_247_categories.json", startedAt));
        return Response.json(out);
    }

    /** The rail keys of a scope: h = home (curated + every tag), m = movies, s = series. */
    private List<String> railKeys(String scope) {
        List<String> keys = new ArrayList<>();
        if (scope.equals("h")) for (Object o : list(d.catalog.get("rails"))) keys.add("c_" + str(map(o), "key"));
        for (String t : d.tagLabels.keySet()) {
            if (scope.equals("h") || !railItems(scope + "_" + t).isEmpty()) keys.add(scope.equals("h") ? "h_" + t : scope + "_" + t);
        }
        if (scope.equals("m")) keys.add(0, "m_all");
        if (scope.equals("s")) keys.add(0, "s_all");
        return keys;
    }

    private static final int RAILS_PER_MANIFEST = 4, ITEMS_PER_CHUNK = 4;

    private Response railManifest(String folder, int range, int chunk) {
        String scope = null;
        for (String[] f : RAIL_FOLDERS) if (f[0].equals(folder)) scope = f[1];
        if (scope == null) return Response.json(404, obj("error", "unknown folder"));
        List<String> keys = railKeys(scope);
        int total = Math.max(1, (keys.size() + RAILS_PER_MANIFEST - 1) / RAILS_PER_MANIFEST);
        if (chunk < 1 || chunk > total || range != 1) return Response.json(404, obj("error", "no such chunk"));
        List<Object> rails = new ArrayList<>();
        for (int k = (chunk - 1) * RAILS_PER_MANIFEST; k < Math.min(keys.size(), chunk * RAILS_PER_MANIFEST); k++)
            rails.add(obj("position", k + 1, "chunk_1", Data.railChunkUrl(keys.get(k), 1)));
        return Response.json(obj("range", String.valueOf(range), "chunk", String.format("%02d", chunk), "total_chunks", String.valueOf(total),
            "updated", startedAt, "rails", rails));
    }

    /** Items ("m101", "s501") of a rail key: c_<curated>, h_<tag>, m_<tag>, s_<tag>, m_all, s_all, aw_m<id>, aw_s<id>. */
    private List<String> railItems(String key) {
        List<String> out = new ArrayList<>();
        if (key.startsWith("c_")) {
            for (Object o : list(d.catalog.get("rails"))) if (key.substring(2).equals(str(map(o), "key"))) for (Object i : list(map(o).get("items"))) out.add(str(i));
            return out;
        }
        if (key.startsWith("aw_")) {
            String self = key.substring(3);
            Map<String, Object> it = item(self);
            if (it == null) return out;
            for (String cand : allItemKeys()) {
                if (cand.equals(self)) continue;
                Map<String, Object> o = item(cand);
                for (Object t : list(it.get("tags"))) if (list(o.get("tags")).contains(t)) { out.add(cand); break; }
            }
            return out;
        }
        int us = key.indexOf('_');
        if (us < 0) return out;
        String scope = key.substring(0, us), tag = key.substring(us + 1);
        for (String cand : allItemKeys()) {
            if (scope.equals("m") && !cand.startsWith("m")) continue;
            if (scope.equals("s") && !cand.startsWith("s")) continue;
            if (tag.equals("all") || list(item(cand).get("tags")).contains(tag)) out.add(cand);
        }
        return out;
    }

    private List<String> allItemKeys() {
        List<String> all = new ArrayList<>();
        for (Long id : d.movies.keySet()) all.add("m" + id);
        for (Long id : d.series.keySet()) all.add("s" + id);
        return all;
    }

    private Map<String, Object> item(String key) {
        if (key == null || key.length() < 2) return null;
        long id = parseLong(key.substring(1));
        return key.charAt(0) == 'm' ? d.movies.get(id) : key.charAt(0) == 's' ? d.series.get(id) : null;
    }

    private String railTitle(String key) {
        if (key.startsWith("c_")) for (Object o : list(d.catalog.get("rails"))) if (key.substring(2).equals(str(map(o), "key"))) return str(map(o), "title");
        if (key.startsWith("aw_")) return "Viewers also watched";
        int us = key.indexOf('_');
        String scope = key.substring(0, us), tag = key.substring(us + 1);
        String what = scope.equals("m") ? " Movies" : scope.equals("s") ? " Series" : "";
        return tag.equals("all") ? (scope.equals("m") ? "All Movies" : "All Series") : d.tagLabels.getOrDefault(tag, tag) + what;
    }

    private Response railChunk(String key, int chunk) {
        List<String> items = railItems(key);
        if (items.isEmpty() && !key.startsWith("aw_")) return Response.json(404, obj("error", "unknown rail"));
        int total = Math.max(1, (items.size() + ITEMS_PER_CHUNK - 1) / ITEMS_PER_CHUNK);
        if (chunk < 1 || chunk > total) return Response.json(404, obj("error", "no such chunk"));
        List<Object> content = new ArrayList<>();
        for (int k = (chunk - 1) * ITEMS_PER_CHUNK; k < Math.min(items.size(), chunk * ITEMS_PER_CHUNK); k++) content.add(railItem(items.get(k)));
        return Response.json(obj("title", railTitle(key), "uuid", key, "chunk", String.valueOf(chunk), "total_chunks", String.valueOf(total),
            "updated", startedAt, "content", content));
    }

    private Map<String, Object> railItem(String key) {
        Map<String, Object> it = item(key);
        long id = num(it, "id", 0);
        boolean movie = key.startsWith("m");
        return obj("i", (int) id, "n", str(it, "title"), "t", movie ? "movie" : "series",
            "du", movie ? Data.minutes(num(it, "duration_sec", 0)) : d.episodeCount(it) + " episodes",
            "details", movie ? Data.movieDetailUrl(id) : Data.seriesDetailUrl(id), "rd", num(it, "year", 2020) + "-01-01");
    }

    private Response movieDetail(long id) {
        Map<String, Object> m = d.movies.get(id);
        if (m == null) return Response.json(404, obj("error", "not_found"));
        return Response.json(obj("t", "movie", "i", id, "n", str(m, "title"), "p", str(m, "plot"), "c", d.names(m.get("cast")),
            "d", d.personName(m.get("director")), "r", String.valueOf(dbl(m, "rating", 0)), "rd", num(m, "year", 2020) + "-01-01",
            "du", Data.minutes(num(m, "duration_sec", 0)), "ag", str(m, "age"), "ad", 0, "si", String.valueOf(id), "su", "mp4",
            "play_url", Data.moviePlay(id), "pu1", Data.moviePlay(id), "pu2", Data.moviePlay(id), "aw", Data.railChunkUrl("aw_m" + id, 1),
            "crew", Data.crewUrl("m", id), "img", Data.moviePoster(id), "bd", Data.movieBackdrop(id)));
    }

    private Response seriesDetail(long id) {
        Map<String, Object> s = d.series.get(id);
        if (s == null) return Response.json(404, obj("error", "not_found"));
        List<Object> sn = new ArrayList<>();
        for (Object so : list(s.get("seasons"))) {
            long snum = num(map(so), "season", 1);
            List<Object> ep = new ArrayList<>();
            for (Object eo : list(map(so).get("episodes"))) {
                long en = num(map(eo), "ep", 1), eid = id * 1000 + snum * 100 + en;
                ep.add(obj("si", String.valueOf(eid), "e", (int) en, "n", str(map(eo), "title"), "p", str(map(eo), "plot"),
                    "du", Data.minutes(num(map(eo), "duration_sec", 0)), "su", "mp4", "pu1", Data.episodePlay(eid), "pu2", Data.episodePlay(eid),
                    "img", Data.still(id, snum, en)));
            }
            sn.add(obj("s", (int) snum, "nm", str(map(so), "name"), "ep", ep));
        }
        return Response.json(obj("t", "series", "i", id, "n", str(s, "title"), "p", str(s, "plot"), "c", d.names(s.get("cast")),
            "d", d.personName(s.get("creator")), "g", d.genres(s), "r", String.valueOf(dbl(s, "rating", 0)),
            "r5", dbl(s, "rating", 0) / 2, "rd", num(s, "year", 2020) + "-01-01", "bd", Data.seriesPoster(id), "cv", Data.seriesBackdrop(id),
            "crew", Data.crewUrl("s", id), "aw", Data.railChunkUrl("aw_s" + id, 1), "sn", sn));
    }

    private Response crew(String kind, long id) {
        Map<String, Object> it = kind.equals("m") ? d.movies.get(id) : d.series.get(id);
        if (it == null) return Response.json(404, obj("error", "not_found"));
        List<Object> cast = new ArrayList<>();
        int k = 0;
        for (Object pid : list(it.get("cast"))) {
            long p = ((Number) pid).longValue();
            cast.add(obj("name", d.personName(pid), "character", "Role " + (++k), "fetch_url", Data.personUrl(p), "tmdb_id", p, "img", Data.personImage(p)));
        }
        List<Object> dirs = new ArrayList<>();
        Object dir = kind.equals("m") ? it.get("director") : it.get("creator");
        if (dir instanceof Number) {
            long p = ((Number) dir).longValue();
            dirs.add(obj("name", d.personName(dir), "fetch_url", Data.personUrl(p), "tmdb_id", p, "img", Data.personImage(p)));
        }
        return Response.json(obj("id", id, "cast", cast, "directors", dirs));
    }

    private Response person(String idText) {
        long id = parseLong(idText);
        Map<String, Object> p = d.people.get(id);
        if (p == null) return Response.json(404, obj("error", "not_found"));
        List<Object> mv = new ArrayList<>(), sr = new ArrayList<>();
        for (Map<String, Object> m : d.movies.values())
            if (list(m.get("cast")).contains(id) || num(m, "director", -1) == id) mv.add(railItem("m" + num(m, "id", 0)));
        for (Map<String, Object> s : d.series.values())
            if (list(s.get("cast")).contains(id) || num(s, "creator", -1) == id) sr.add(railItem("s" + num(s, "id", 0)));
        return Response.json(obj("t", "person", "i", id, "n", str(p, "name"), "p", str(p, "bio"), "pp", Data.personImage(id),
            "bd", str(p, "birthday"), "dd", str(p, "deathday"), "pb", str(p, "place"), "kfd", str(p, "dept"), "mv", mv, "sr", sr));
    }

    private Response catalogCache(String which) {
        String[][] files = {
            {"l001", Data.RAILS + "/v10/live_tv/live_tv_regions_and_categories.json"},
            {"f001", Data.RAILS + "/v11/24_7/live_247_categories.json"},
            {"x001", Data.RAILS + "/v11/18/jsons/adult_categories.json"},
            {"s001", Data.RAILS + "/cdn/v10/sport-event/lse.json"},
            {"h001", Data.RAILS + Data.RAILS_HASH + "/CDXVEGEAYF/1_01_prm.json"}};
        Map<String, Object> out = new LinkedHashMap<>();
        if (which.equals("epochs")) {
            out.put("m000", startedAt);
            for (String[] f : files) out.put(f[0], startedAt);
        } else if (which.equals("map")) {
            for (String[] f : files) out.put(f[0], f[1]);
        } else return Response.json(404, obj("error", "not_found"));
        return Response.json(out);
    }

    // ================================================================== live catalogue
    private Map<String, Object> railChannel(Map<String, Object> c) {
        String id = str(c, "id");
        String kind = str(c, "kind");
        Map<String, Object> o = obj("name", str(c, "name"), "stream_id", id, "short_id", id, "channel_id", id, "is_adult", "xxx".equals(kind) ? 1 : 0,
            "ch_num", (int) num(c, "num", 0), "logo_url", Data.logo(id), "epg_url", Data.epgUrl(id), "epg_nn_url", Data.epgNowNextUrl(id), "is_live", true,
            "pu2_hls", Data.liveHls(id), "pu2_ts", Data.liveTs(id), "pu1_hls", Data.liveHls(id), "pu1_ts", Data.liveTs(id),
            "slot_2_hls", Data.liveHls(id), "slot_2_ts", Data.liveTs(id), "slot_1_hls", Data.liveHls(id), "slot_1_ts", Data.liveTs(id));
        if ("xxx".equals(kind)) { o.put("is_adult_ch", true); o.put("duration_secs", 1800); }
        return o;
    }

    private Response liveRails(String sub) {
        Matcher m;
        if (sub.equals("/0YiKiBQVKX/categories_channels_live.json")) return railCategories(d.liveCategories);
        if (sub.equals("/3WH74Y3GMJ/categories_247_live.json")) return railCategories(d.fastCategories);
        if (sub.equals("/0x270kal6Q/categories_sports_live.json")) {
            Map<String, Map<String, Object>> cats = new LinkedHashMap<>();
            for (Map<String, Object> c : d.liveCategories.values()) if (Data.matches(str(c, "name"), "sport")) cats.put(str(c, "id"), c);
            return railCategories(cats);
        }
        if ((m = Pattern.compile("^/([A-Za-z0-9]+)/([^/_]+)_(\\d+)\\.json$").matcher(sub)).matches()) {
            String type = m.group(1), letter = m.group(2);
            int chunk = Integer.parseInt(m.group(3));
            List<Map<String, Object>> chs = new ArrayList<>();
            Map<String, Map<String, Object>> cats = type.equals("5tzexEOIsq") ? d.fastCategories : d.liveCategories;
            Map<String, Object> cat = cats.get(letter);
            for (Map<String, Object> c : d.channels.values()) {
                String kind = str(c, "kind");
                boolean typeOk = type.equals("5tzexEOIsq") ? "247".equals(kind) : type.equals("4jQDWSNMv4")
                    ? "live".equals(kind) && Data.matches(str(d.liveCategories.getOrDefault(str(c, "category"), Map.of()).get("name")), "sport") || "team".equals(kind)
                    : "live".equals(kind);
                if (!typeOk) continue;
                if (cat != null ? !list(cat.get("channels")).contains(str(c, "id")) : !str(c, "name").toLowerCase(Locale.ROOT).startsWith(letter.toLowerCase(Locale.ROOT)) && !letter.equalsIgnoreCase("all") && letter.length() == 1)
                    continue;
                chs.add(c);
            }
            int per = 20, total = Math.max(1, (chs.size() + per - 1) / per);
            if (chunk < 1 || chunk > total) return Response.json(404, obj("error", "no such chunk"));
            List<Object> out = new ArrayList<>();
            for (int k = (chunk - 1) * per; k < Math.min(chs.size(), chunk * per); k++) out.add(railChannel(chs.get(k)));
            return Response.json(obj("cat_id", cat != null ? letter : letter, "chunk", chunk, "total_chunks", total, "updated", startedAt, "channels", out));
        }
        return Response.json(404, obj("error", "not_found"));
    }

    private Response railCategories(Map<String, Map<String, Object>> cats) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cats.values()) out.add(obj("category_id", str(c, "id"), "category_name", str(c, "name"), "parent_id", 0));
        return Response.json(obj("categories_channels", out, "updated", startedAt, "count", out.size()));
    }

    private Response liveTvMaster() {
        List<Object> regions = new ArrayList<>();
        for (Object ro : list(d.live.get("regions"))) {
            Map<String, Object> r = map(ro);
            List<Object> cats = new ArrayList<>();
            for (Object co : list(r.get("categories"))) {
                Map<String, Object> c = map(co);
                cats.add(obj("live_tv_cat_id", str(c, "id"), "live_tv_cat_name", str(c, "name"),
                    "live_tv_cat_url", Data.RAILS + "/v10/live_tv/" + str(r, "id") + "/" + str(c, "id") + ".json",
                    "is_adult_cat", Boolean.TRUE.equals(c.get("adult")), "category_ops_id", (int) num(c, "ops", 0), "channel_count", list(c.get("channels")).size()));
            }
            regions.add(obj("live_tv_region_id", str(r, "id"), "live_tv_region_name", str(r, "name"), "categories", cats));
        }
        return Response.json(obj("regions", regions));
    }

    private Response fastMaster() {
        Map<String, List<Object>> byRegion = new LinkedHashMap<>();
        for (Map<String, Object> c : d.fastCategories.values())
            byRegion.computeIfAbsent(str(c, "region_name"), k -> new ArrayList<>()).add(obj("live_247_cat_id", str(c, "id"),
                "live_247_cat_name", str(c, "name"), "live_247_cat_url", Data.RAILS + "/v11/24_7/" + str(c, "id") + ".json"));
        List<Object> regions = new ArrayList<>();
        byRegion.forEach((k, v) -> regions.add(obj("live_247_region_name", k, "categories", v)));
        return Response.json(obj("regions", regions));
    }

    private Response adultMaster() {
        Map<String, List<Object>> byRegion = new LinkedHashMap<>();
        for (Map<String, Object> c : d.adultCategories.values())
            byRegion.computeIfAbsent(str(c, "region_name"), k -> new ArrayList<>()).add(obj("adult_cat_id", str(c, "id"),
                "adult_cat_name", str(c, "name"), "adult_cat_url", Data.RAILS + "/v11/18/jsons/" + str(c, "id") + ".json"));
        List<Object> regions = new ArrayList<>();
        byRegion.forEach((k, v) -> regions.add(obj("adult_region_name", k, "categories", v)));
        return Response.json(obj("type", "adult", "regions", regions));
    }

    private Response section(Map<String, Map<String, Object>> cats, String catId, String kind) {
        Map<String, Object> c = cats.get(catId);
        if (c == null) return Response.json(404, obj("error", "unknown category"));
        List<Object> out = new ArrayList<>();
        for (Object id : list(c.get("channels"))) {
            Map<String, Object> ch = d.channels.get(str(id));
            if (ch != null) out.add(railChannel(ch));
        }
        return Response.json(obj("cat_id", catId, "cat_name", str(c, "name"), "updated", startedAt, "is_adult_cat", kind.equals("xxx") || Boolean.TRUE.equals(c.get("adult")), "channels", out));
    }

    // ================================================================== sports
    private long eventStart(Map<String, Object> e) {
        long hour = now() / 3600 * 3600;
        return hour + num(e, "start_h", 0) * 3600;
    }

    private long eventStop(Map<String, Object> e) { return eventStart(e) + num(e, "hours", 2) * 3600; }

    private Response sportFeed(String which) {
        long n = now();
        long dayStart = n / 86400 * 86400;
        List<Object> sports = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        int eventCount = 0;
        if (which.equals("lse")) {
            for (Object so : list(d.live.get("sports"))) {
                Map<String, Object> s = map(so);
                List<Object> leagues = new ArrayList<>();
                int sc = 0;
                for (Object lo : list(s.get("leagues"))) {
                    List<Object> evs = new ArrayList<>();
                    for (Object eo : list(map(lo).get("events"))) {
                        Map<String, Object> e = d.events.get(str(map(eo), "id"));
                        if (eventStop(e) < n) continue;
                        evs.add(obj("p", xmltv(eventStart(e)), "q", xmltv(eventStop(e)), "r", str(e, "id"),
                            "s", obj("t", str(e, "name"), "u", str(e, "line1"), "v", str(e, "line2"), "w", str(e, "brand"))));
                    }
                    sc += evs.size();
                    leagues.add(obj("n", str(map(lo), "name"), "h", evs.size(), "o", evs));
                }
                eventCount += sc;
                filters.add(str(s, "sport"));
                sports.add(obj("j", str(s, "sport"), "k", (int) num(s, "order", 0), "l", leagues.size(), "h", sc, "m", leagues));
            }
        } else if (which.equals("lstv") || which.equals("lstc")) {
            List<Object> evs = new ArrayList<>();
            if (which.equals("lstv")) {
                for (Object g : list(d.live.get("sport_tv")))
                    for (Object id : list(map(g).get("channels"))) {
                        Map<String, Object> c = d.channels.get(str(id));
                        evs.add(obj("p", xmltv(dayStart), "q", xmltv(dayStart + 86400), "r", str(c, "id"),
                            "s", obj("t", str(c, "name"), "u", "Sport TV", "v", null, "w", str(c, "name"))));
                    }
            } else {
                for (Map<String, Object> c : d.channels.values())
                    if ("team".equals(c.get("kind")))
                        evs.add(obj("p", xmltv(dayStart), "q", xmltv(dayStart + 86400), "r", str(c, "id"),
                            "s", obj("t", str(c, "name"), "u", str(c, "sport"), "v", str(c, "team"), "w", str(c, "name"))));
            }
            eventCount = evs.size();
            String label = which.equals("lstv") ? "Sport TV" : "Team Channels";
            filters.add(label);
            sports.add(obj("j", label, "k", 1, "l", 1, "h", evs.size(), "m", List.of(obj("n", label, "h", evs.size(), "o", evs))));
        } else return Response.json(404, obj("error", "not_found"));
        return Response.json(obj("b", n, "d", dayStart, "e", dayStart + 2 * 86400, "f", sports.size(), "g", filters, "h", eventCount, "i", sports));
    }

    private Response sportPlay(Request r, boolean team) {
        if (!hasBearer(r)) return Response.json(401, obj("reason", "unauthorized", "toast_message", "Sign in again"));
        String id = r.q("id");
        if (team) {
            Map<String, Object> c = d.channels.get(id);
            if (c == null || !("team".equals(c.get("kind")) || "live".equals(c.get("kind"))))
                return Response.json(404, obj("api_id", id, "name", "", "message_line_1", "Channel not found"));
            return Response.json(obj("api_id", id, "name", str(c, "name"), "event_stream_url", STREAM_LIVE("team_" + id), "ext", "m3u8", "is_live", true));
        }
        Map<String, Object> e = d.events.get(id);
        if (e == null) {
            Map<String, Object> c = d.channels.get(id); // sport TV channels (lstv) play like events
            if (c != null) return Response.json(obj("api_id", id, "name", str(c, "name"), "event_stream_url", Data.liveHls(id), "ext", "m3u8", "is_live", true));
            return Response.json(404, obj("api_id", id, "name", "", "message_line_1", "Event not found"));
        }
        long n = now();
        if (n < eventStart(e) - 900) {
            return Response.json(obj("api_id", id, "name", str(e, "name"), "event_stream_url", null, "ext", null, "is_live", false,
                "message_line_1", str(e, "name"), "message_line_2", "Starts at " + xmltv(eventStart(e)).substring(8, 10) + ":" + xmltv(eventStart(e)).substring(10, 12) + " UTC",
                "message_line_3", str(e, "brand")));
        }
        if (n > eventStop(e)) {
            return Response.json(obj("api_id", id, "name", str(e, "name"), "event_stream_url", null, "is_live", false,
                "message_line_1", str(e, "name"), "message_line_2", "This event has ended", "message_line_3", null));
        }
        return Response.json(obj("api_id", id, "name", str(e, "name"), "event_stream_url", STREAM_LIVE("ev_" + id), "ext", "m3u8", "is_live", true,
            "message_line_1", null, "message_line_2", null, "message_line_3", null));
    }

    private static String STREAM_LIVE(String id) { return Data.liveHls(id); }

    // ================================================================== play minting
    private Response vodPlay(Request r, String type) {
        if (!hasBearer(r)) return Response.json(401, obj("reason", "unauthorized", "toast_message", "Session expired"));
        Response limit = screenLimit(r, "content_id", r.q("id"));
        if (limit != null) return limit;
        long id = parseLong(r.q("id") == null ? "" : r.q("id"));
        if (type.equals("movie")) {
            Map<String, Object> m = d.movies.get(id);
            if (m == null) return Response.json(404, obj("content_id", String.valueOf(id), "reason", "not_found", "toast_message", "Title not available"));
            return Response.json(obj("content_id", String.valueOf(id), "name", str(m, "title"), "content_type", "movie", "hide_fav", false,
                "is_live", false, "play_template", Data.moviePlay(id), "ext", "mp4"));
        }
        // The app's episode key "<seriesId>_s<S>_e<E>" names the same episode as its number seriesId*1000 + S*100 + E.
        Matcher key = Pattern.compile("^(\\d+)_s(\\d+)_e(\\d+)$").matcher(r.q("id") == null ? "" : r.q("id").trim());
        if (key.matches()) id = parseLong(key.group(1)) * 1000 + parseLong(key.group(2)) * 100 + parseLong(key.group(3));
        Map<String, Object> e = d.episodes.get(id);
        if (e == null) return Response.json(404, obj("content_id", String.valueOf(id), "reason", "not_found", "toast_message", "Episode not available"));
        return Response.json(obj("content_id", String.valueOf(id), "name", str(e, "title"), "content_type", "episode", "hide_fav", false,
            "is_live", false, "play_template", Data.episodePlay(id), "ext", "mp4"));
    }

    private Map<String, Object> publishedChannel(Map<String, Object> c) {
        String id = str(c, "id"), kind = str(c, "kind");
        String type = "247".equals(kind) ? "stream_247" : "xxx".equals(kind) ? "xxx" : "live_tv";
        Map<String, Object> o = obj("channel_id", id, "name", str(c, "name"), "content_type", type, "sub_type", kind, "hide_fav", false,
            "is_live", true, "play_template", "xxx".equals(kind) ? Data.adultPlay(id) : Data.liveHls(id), "ext", "xxx".equals(kind) ? "mp4" : "m3u8",
            "epg_url", Data.epgUrl(id), "epg_nn_url", Data.epgNowNextUrl(id), "logo_url", Data.logo(id));
        return o;
    }

    private Response channelPlay(Request r, String kind) {
        if (!hasBearer(r)) return Response.json(401, obj("reason", "unauthorized", "toast_message", "Session expired"));
        String id = r.q("id");
        Map<String, Object> c = id == null ? null : d.channels.get(id);
        boolean ok = c != null && (kind.equals("live") ? !"247".equals(c.get("kind")) : kind.equals(c.get("kind")));
        if (!ok) return Response.json(404, obj("channel_id", id == null ? "" : id, "name", "", "reason", "not_found", "toast_message", "Channel not available"));
        Response limit = screenLimit(r, "channel_id", id);
        if (limit != null) return limit;
        return Response.json(publishedChannel(c));
    }

    // ------------------------------------------------------------------ screen limit of an account
    // The stand-in knows an account on the mint by its bearer token. Each mint records the device (X-Device-Key) as
    // playing for SCREEN_WINDOW_MS; while an account has a limit (set by test code: setMaxScreens) and that many OTHER
    // devices play, the mint answers 200 without a play_template, reason "too_many_screens".
    static final long SCREEN_WINDOW_MS = 5 * 60_000L;
    private final Map<String, Integer> maxScreens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> screens = new ConcurrentHashMap<>();

    private static String bearer(Request r) {
        String a = r.header("authorization");
        return a == null ? "" : a.replaceFirst("(?i)^bearer\\s*", "").trim();
    }

    /** An account (by its access token) may play on at most {@code max} devices at once; 0 lifts the limit. */
    public void setMaxScreens(String accessToken, int max) {
        if (max <= 0) maxScreens.remove(accessToken); else maxScreens.put(accessToken, max);
    }

    /** Device {@code deviceKey} of the account (access token) is playing now, as if it had just minted a play. */
    public void markScreenActive(String accessToken, String deviceKey) {
        screens.computeIfAbsent(accessToken, k -> new ConcurrentHashMap<>()).put(deviceKey, nowMs());
    }

    private Response screenLimit(Request r, String idField, String id) {
        String token = bearer(r);
        String device = r.header("x-device-key") == null ? "unknown" : r.header("x-device-key");
        Map<String, Long> active = screens.computeIfAbsent(token, k -> new ConcurrentHashMap<>());
        long now = nowMs();
        synchronized (active) {
            active.values().removeIf(t -> now - t > SCREEN_WINDOW_MS);
            Integer max = maxScreens.get(token);
            long others = active.keySet().stream().filter(k -> !k.equals(device)).count();
            if (max != null && others >= max) {
                Map<String, Object> out = obj(idField, id == null ? "" : id, "name", "", "reason", "too_many_screens",
                    "toast_message", "Too many screens", "play_template", null);
                return Response.json(out);
            }
            active.put(device, now);
        }
        return null;
    }

    private Response channelsBatch(Request r) {
        if (!hasBearer(r)) return Response.json(401, obj("reason", "unauthorized"));
        List<Object> out = new ArrayList<>();
        String ids = r.q("ids") == null ? "" : r.q("ids");
        for (String id : ids.split(",")) {
            Map<String, Object> c = d.channels.get(id.trim());
            if (c != null) out.add(publishedChannel(c));
        }
        return Response.json(obj("channels", out));
    }

    private final Map<String, Integer> streamInitPolls = new ConcurrentHashMap<>();

    private Response streamInit(String p) {
        String id = lastStem(p);
        Map<String, Object> m = d.movies.get(parseLong(id));
        Map<String, Object> e = m == null ? d.episodes.get(parseLong(id)) : null;
        if (m == null && e == null) return Response.json(obj("status", "failed", "reason", "unknown_content"));
        int polls = streamInitPolls.merge(id, 1, Integer::sum);
        if (polls == 1) return Response.json(obj("status", "probing", "reason", "probe_started"));
        long size = Media.wav(VOD_SECONDS, 440).length;
        Map<String, Object> details = obj("container", "wav", "file_size_bytes", size, "duration_ms", (long) (VOD_SECONDS * 1000), "range_supported", true,
            "moov_position", "none", "moov_offset_bytes", 0, "moov_size_bytes", 0, "faststart", true, "recommended_min_prefetch_bytes", 16000,
            "jug_only_possible", true, "reason", null, "video", null, "audio", obj("codec", "pcm_s16le", "channels", 1, "sample_rate", 8000));
        return Response.json(obj("status", "ready", "stream_init", details, "stream_url_hash", Integer.toHexString(id.hashCode()),
            "container", "wav", "file_size_bytes", size, "range_supported", true, "moov_position", "none", "moov_offset_bytes", 0,
            "moov_size_bytes", 0, "faststart", true, "recommended_min_prefetch_bytes", 16000, "jug_only_possible", true));
    }

    private final Map<String, Map<String, Object>> channelSettings = new ConcurrentHashMap<>();

    private Response channelSettings(Request r) {
        if (r.method.equals("POST")) {
            Map<String, Object> b = r.jsonBody();
            String acct = str(b, "account_number");
            if (acct == null || acct.isBlank()) return Response.json(400, obj("success", false, "found", false, "action", "rejected"));
            Map<String, Object> s = obj("account_number", acct, "adult_pin", str(b, "adult_pin"), "adult_pin_set", Boolean.TRUE.equals(b.get("adult_pin_set")),
                "show_adult_content", !Boolean.FALSE.equals(b.get("show_adult_content")), "require_pin_for_adult", !Boolean.FALSE.equals(b.get("require_pin_for_adult")),
                "hide_adult_from_mytv", !Boolean.FALSE.equals(b.get("hide_adult_from_mytv")), "lock_category_settings", Boolean.TRUE.equals(b.get("lock_category_settings")),
                "hidden_category_ids", b.get("hidden_category_ids") instanceof List ? b.get("hidden_category_ids") : List.of(), "updated_at", iso(now()));
            boolean existed = channelSettings.put(acct, s) != null;
            Map<String, Object> out = obj("success", true, "found", true, "action", existed ? "updated" : "created");
            out.putAll(s);
            return Response.json(out);
        }
        String acct = r.q("account_number");
        Map<String, Object> s = acct == null ? null : channelSettings.get(acct);
        if (s == null) return Response.json(obj("success", true, "found", false, "action", "none", "account_number", acct));
        Map<String, Object> out = obj("success", true, "found", true, "action", "fetched");
        out.putAll(s);
        return Response.json(out);
    }

    private final List<Map<String, Object>> reports = new ArrayList<>();

    private Response vodBroken(Request r) {
        Map<String, Object> b = r.jsonBody();
        synchronized (reports) { reports.add(obj("kind", "vod_broken", "body", b)); }
        return Response.json(obj("success", true, "toast_message", "Thanks, we will check \"" + (str(b, "title") == null ? "this title" : str(b, "title")) + "\"."));
    }

    private Response offAir(Request r) {
        synchronized (reports) { reports.add(obj("kind", "off_air", "body", r.jsonBody())); }
        return Response.json(obj("success", true, "status", "registered"));
    }

    private Response qoe(Request r) {
        if (r.method.equals("POST")) {
            synchronized (reports) { reports.add(obj("kind", "qoe", "body", r.jsonBody())); }
            return Response.json(obj("success", true));
        }
        return Response.json(obj("generation", 1));
    }

    private final List<Map<String, Object>> receipts = new ArrayList<>();

    /** A message receipt (device_key, message_id, timestamp) is kept; both ids are required. */
    private Response messageReceipt(Request r) {
        if (!r.method.equals("POST")) return Response.json(405, obj("success", false, "message", "POST only"));
        Map<String, Object> b = r.jsonBody();
        String key = str(b, "device_key"), id = str(b, "message_id");
        if (key == null || key.isBlank() || id == null || id.isBlank()) return Response.json(400, obj("success", false, "received", false, "message", "device_key and message_id required"));
        synchronized (receipts) { receipts.add(obj("device_key", key, "message_id", id, "timestamp", b.get("timestamp"))); }
        return Response.json(obj("success", true, "received", true));
    }

    /** Message receipts received (device_key, message_id, timestamp), oldest first. */
    public List<Map<String, Object>> messageReceipts() { synchronized (receipts) { return new ArrayList<>(receipts); } }

    /** Reports received (vod broken, off-air, QoE, ACS logs and stream errors), oldest first. */
    public List<Map<String, Object>> reports() { synchronized (reports) { return new ArrayList<>(reports); } }

    private Response heroAds(Request r) {
        String screen = r.q("screen");
        List<Object> ads = new ArrayList<>();
        for (Object o : list(d.service.get("hero_ads"))) {
            Map<String, Object> a = map(o);
            if (screen != null && !screen.isBlank() && !list(a.get("screens")).contains(screen)) continue;
            long id = num(a, "id", 0);
            ads.add(obj("id", id, "title", str(a, "title"), "tagline", str(a, "tagline"), "backdrop_url", Data.heroImage(id),
                "cta_text", str(a, "cta_text"), "action_type", str(a, "action_type"), "action_target", str(a, "action_target"), "priority", (int) num(a, "priority", 50)));
        }
        ads.sort(Comparator.comparingLong(o -> -num(map(o), "priority", 0)));
        return Response.json(obj("ads", ads, "rotation_interval_sec", 7, "cache_ttl_sec", 900));
    }

    // ================================================================== search
    private Response search(Request r) {
        long t0 = System.nanoTime();
        String q = r.q("q") == null ? "" : r.q("q").trim();
        int limit = Math.max(1, intq(r, "limit", 50));
        List<Object> movies = new ArrayList<>(), series = new ArrayList<>(), live = new ArrayList<>(), events = new ArrayList<>(),
            fast = new ArrayList<>(), team = new ArrayList<>(), people = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Map<String, Object> m : d.movies.values()) {
                double c = score(q, str(m, "title"), d.genres(m) + " " + d.names(m.get("cast")));
                if (c > 0 && movies.size() < limit) movies.add(obj("id", num(m, "id", 0), "title", str(m, "title"), "type", "movie", "confidence", c,
                    "genres", d.genres(m), "rating", String.valueOf(dbl(m, "rating", 0)), "release_date", num(m, "year", 2020) + "-01-01",
                    "duration", Data.minutes(num(m, "duration_sec", 0))));
            }
            for (Map<String, Object> s : d.series.values()) {
                double c = score(q, str(s, "title"), d.genres(s) + " " + d.names(s.get("cast")));
                if (c > 0 && series.size() < limit) series.add(obj("id", num(s, "id", 0), "title", str(s, "title"), "type", "series", "confidence", c,
                    "genres", d.genres(s), "rating", String.valueOf(dbl(s, "rating", 0)), "release_date", num(s, "year", 2020) + "-01-01",
                    "seasons", list(s.get("seasons")).size()));
            }
            for (Map<String, Object> c : d.channels.values()) {
                double sc = score(q, str(c, "name"), String.join(" ", strings(c.get("shows"))));
                if (sc <= 0) continue;
                String kind = str(c, "kind");
                List<Object> target = "247".equals(kind) ? fast : "team".equals(kind) ? team : "live".equals(kind) || "xxx".equals(kind) ? live : null;
                if (target != null && target.size() < limit) target.add(searchChannel(c, sc, null, null, null));
            }
            long n = now();
            for (Map<String, Object> e : d.events.values()) {
                double sc = score(q, str(e, "name"), str(e, "league") + " " + str(e, "sport"));
                if (sc <= 0 || eventStop(e) < n || events.size() >= limit) continue;
                Map<String, Object> ch = obj("id", str(e, "id"), "name", str(e, "name"));
                events.add(searchChannel(ch, sc, eventStart(e), eventStop(e), str(e, "league")));
            }
            for (Map<String, Object> p : d.people.values()) {
                double c = score(q, str(p, "name"), null);
                if (c > 0 && people.size() < limit) people.add(obj("id", num(p, "id", 0), "name", str(p, "name"), "confidence", c, "known_for", str(p, "dept")));
            }
        }
        Map<String, Object> results = obj("movies", movies, "series", series, "live", live, "events", events, "channels_247", fast,
            "team_channels", team, "people", people);
        Map<String, Object> counts = obj("movies", movies.size(), "series", series.size(), "live", live.size(), "events", events.size(),
            "channels_247", fast.size(), "team_channels", team.size(), "people", people.size());
        return Response.json(obj("query", q, "results", results, "counts", counts, "timing_ms", (System.nanoTime() - t0) / 1e6));
    }

    private static List<String> strings(Object o) {
        List<String> s = new ArrayList<>();
        for (Object x : list(o)) s.add(str(x));
        return s;
    }

    /** 1.0 for a title starting with the query, 0.8 for a title containing it, 0.5 for a match in the extra text, else 0. */
    private static double score(String q, String title, String extra) {
        String ql = q.toLowerCase(Locale.ROOT);
        String t = title == null ? "" : title.toLowerCase(Locale.ROOT);
        if (t.startsWith(ql)) return 1.0;
        if (t.contains(ql)) return 0.8;
        if (extra != null && extra.toLowerCase(Locale.ROOT).contains(ql)) return 0.5;
        return 0;
    }

    private Map<String, Object> searchChannel(Map<String, Object> c, double conf, Long start, Long end, String league) {
        String id = str(c, "id");
        Map<String, Object> o = obj("name", str(c, "name"), "stream_id", id, "short_id", id, "confidence", conf);
        if ("xxx".equals(c.get("kind"))) o.put("is_adult", 1);
        if (start != null) { o.put("starts_at_epoch", start); o.put("ends_at_epoch", end); o.put("event_league", league); }
        String hlsId = start != null ? "ev_" + id : "team".equals(c.get("kind")) ? "team_" + id : id;
        o.put("slot_1_hls", Data.liveHls(hlsId));
        o.put("slot_1_ts", Data.liveTs(hlsId));
        return o;
    }

    // ================================================================== VOD browse (/m, /s, /h) and adult (/x)
    private Map<String, Object> vodHit(String key, Double conf, String match) {
        Map<String, Object> it = item(key);
        long id = num(it, "id", 0);
        boolean movie = key.startsWith("m");
        Map<String, Object> o = obj("id", String.valueOf(id), "type", movie ? "movie" : "series", "title", str(it, "title"), "year", (int) num(it, "year", 0),
            "duration_sec", movie ? (double) num(it, "duration_sec", 0) : null, "rating", dbl(it, "rating", 0),
            "image_url", movie ? Data.moviePoster(id) : Data.seriesPoster(id), "poster_url", movie ? Data.moviePoster(id) : Data.seriesPoster(id),
            "backdrop_url", movie ? Data.movieBackdrop(id) : Data.seriesBackdrop(id), "tags", strings(it.get("tags")), "actors", d.nameList(it.get("cast")),
            "added_unix", (double) num(it, "added", 0));
        if (!movie) {
            List<Object> seasons = list(it.get("seasons"));
            o.put("seasons", seasons.size());
            o.put("episodes", d.episodeCount(it));
            Map<String, Object> last = map(seasons.get(seasons.size() - 1));
            o.put("latest_episode", "S" + num(last, "season", 1) + "E" + list(last.get("episodes")).size());
        }
        o.put("caption", movie ? num(it, "year", 0) + " · " + Data.minutes(num(it, "duration_sec", 0)) : num(it, "year", 0) + " · " + list(it.get("seasons")).size() + " seasons");
        if (conf != null) { o.put("confidence", conf); o.put("match", match); }
        return o;
    }

    private Response vodBrowse(Request r, String scope, String sub) {
        List<String> pool = new ArrayList<>();
        for (String k : allItemKeys()) if (scope.equals("h") || k.startsWith(scope)) pool.add(k);
        int limit = Math.max(1, Math.min(browsePageCap, intq(r, "limit", 24))), offset = Math.max(0, intq(r, "offset", 0));
        switch (sub) {
            case "/epoch": return Response.json(obj("epoch", String.valueOf(browseEpoch)));
            case "/tags": {
                List<Object> tags = new ArrayList<>();
                int rank = 0;
                for (Map.Entry<String, Integer> t : tagCounts(pool).entrySet()) {
                    if (tags.size() >= intq(r, "limit", 100)) break;
                    tags.add(obj("tag", t.getKey(), "label", d.tagLabels.getOrDefault(t.getKey(), t.getKey()), "count", t.getValue(), "rank", ++rank));
                }
                return Response.json(obj("tags", tags, "count", tags.size()));
            }
            case "/home": {
                int nTags = intq(r, "tags", 12), perTag = intq(r, "per_tag", 24);
                List<Object> rails = new ArrayList<>();
                int rank = 0;
                if (scope.equals("h")) {
                    for (Object o : curatedRails()) {
                        List<Object> titles = new ArrayList<>();
                        for (Object i : list(map(o).get("items"))) if (titles.size() < perTag) titles.add(vodHit(str(i), null, null));
                        rails.add(obj("key", str(map(o), "key"), "title", str(map(o), "title"), "kind", str(map(o), "kind"), "tag", null,
                            "count", list(map(o).get("items")).size(), "rank", ++rank, "titles", titles));
                    }
                }
                int tagsDone = 0;
                Map<String, Integer> counts = tagCounts(pool);
                for (Map.Entry<String, Integer> t : counts.entrySet()) {
                    if (tagsDone++ >= nTags) break;
                    List<Object> titles = new ArrayList<>();
                    for (String k : pool) if (list(item(k).get("tags")).contains(t.getKey()) && titles.size() < perTag) titles.add(vodHit(k, null, null));
                    rails.add(obj("key", "tag:" + t.getKey(), "title", d.tagLabels.getOrDefault(t.getKey(), t.getKey()), "kind", "tag", "tag", t.getKey(),
                        "count", t.getValue(), "rank", ++rank, "titles", titles));
                }
                return Response.json(obj("epoch", String.valueOf(browseEpoch), "rails", rails, "generated", (double) now(), "tag_count", counts.size()));
            }
            case "/search": {
                String q = r.q("q") == null ? "" : r.q("q").trim();
                List<Object> hits = new ArrayList<>();
                for (String k : pool) {
                    Map<String, Object> it = item(k);
                    double t = q.isEmpty() ? 0 : score(q, str(it, "title"), null);
                    double c = q.isEmpty() ? 0 : t > 0 ? t : score(q, "", d.names(it.get("cast")) + " " + d.genres(it));
                    if (c > 0) hits.add(vodHit(k, c, t > 0 ? "title" : "actor_or_tag"));
                }
                hits.sort(Comparator.comparingDouble(o -> -dbl(map(o), "confidence", 0)));
                return Response.json(obj("titles", slice(hits, offset, limit), "total", hits.size(), "limit", limit, "offset", offset, "q", q));
            }
            case "/by-tag": {
                String tag = r.q("tag") == null ? "" : r.q("tag");
                List<Object> hits = new ArrayList<>();
                for (String k : pool) if (list(item(k).get("tags")).contains(tag)) hits.add(vodHit(k, null, null));
                return Response.json(obj("titles", slice(hits, offset, limit), "total", hits.size(), "limit", limit, "offset", offset,
                    "tag", tag, "label", d.tagLabels.getOrDefault(tag, tag)));
            }
            case "/rail": {
                String key = r.q("key") == null ? "" : r.q("key");
                List<Object> hits = new ArrayList<>();
                String title = null;
                if (key.startsWith("tag:")) {
                    String tag = key.substring(4);
                    title = d.tagLabels.getOrDefault(tag, tag);
                    for (String k : pool) if (list(item(k).get("tags")).contains(tag)) hits.add(vodHit(k, null, null));
                } else {
                    for (Object o : curatedRails()) if (key.equals(str(map(o), "key"))) {
                        title = str(map(o), "title");
                        for (Object i : list(map(o).get("items"))) if (pool.contains(str(i))) hits.add(vodHit(str(i), null, null));
                    }
                }
                if (title == null) return Response.json(404, obj("titles", List.of(), "total", 0, "key", key));
                return Response.json(obj("titles", slice(hits, offset, limit), "total", hits.size(), "limit", limit, "offset", offset, "key", key, "title", title));
            }
            default: return Response.json(404, obj("error", "not_found"));
        }
    }

    // ---------------------------------------------------------------- VOD browse switches (tests)
    private volatile long browseEpoch = startedAt;
    private volatile int browsePageCap = Integer.MAX_VALUE;
    private final List<Object> publishedRails = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Set by test code: the VOD browse lists (search, by-tag, rail) answer at most {@code cap} titles a page and say so in "limit"; 0 lifts it. */
    public void setBrowsePageCap(int cap) { browsePageCap = cap > 0 ? cap : Integer.MAX_VALUE; }

    /** Set by test code: publishes a curated home rail (listed first) or, with {@code items} null, withdraws it; the browse epoch moves on, as on every catalogue change. */
    public synchronized void publishRail(String key, String title, List<String> items) {
        publishedRails.removeIf(o -> key.equals(str(map(o), "key")));
        if (items != null) publishedRails.add(0, obj("key", key, "title", title, "kind", "curated", "items", new ArrayList<Object>(items)));
        browseEpoch++;
    }

    private List<Object> curatedRails() {
        List<Object> all = new ArrayList<>(publishedRails);
        all.addAll(list(d.catalog.get("rails")));
        return all;
    }

    private Map<String, Integer> tagCounts(List<String> pool) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String t : d.tagLabels.keySet()) {
            int n = 0;
            for (String k : pool) if (list(item(k).get("tags")).contains(t)) n++;
            if (n > 0) counts.put(t, n);
        }
        List<Map.Entry<String, Integer>> es = new ArrayList<>(counts.entrySet());
        es.sort((a, b) -> b.getValue() - a.getValue());
        Map<String, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : es) sorted.put(e.getKey(), e.getValue());
        return sorted;
    }

    private static List<Object> slice(List<Object> all, int offset, int limit) {
        int from = Math.min(all.size(), offset), to = Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    private Map<String, Object> adultHit(Map<String, Object> t, Double conf, String match) {
        Map<String, Object> o = obj("id", str(t, "id"), "title", str(t, "title"), "duration_sec", (double) num(t, "duration_sec", 0),
            "image_url", Data.adultImage(str(t, "id")), "tags", t.get("tags"), "actors", t.get("actors"));
        if (conf != null) { o.put("confidence", conf); o.put("match", match); }
        return o;
    }

    private Response adultApi(Request r, String sub) {
        int limit = Math.max(1, intq(r, "limit", 24)), offset = Math.max(0, intq(r, "offset", 0));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Object tg : list(d.adult.get("tags"))) {
            int n = 0;
            for (Map<String, Object> t : d.adultTitles.values()) if (list(t.get("tags")).contains(tg)) n++;
            counts.put(str(tg), n);
        }
        switch (sub) {
            case "/epoch": return Response.json(obj("epoch", String.valueOf(startedAt)));
            case "/tags": {
                List<Object> tags = new ArrayList<>();
                int rank = 0;
                for (Map.Entry<String, Integer> e : counts.entrySet()) if (tags.size() < intq(r, "limit", 100)) tags.add(obj("tag", e.getKey(), "count", e.getValue(), "rank", ++rank));
                return Response.json(obj("tags", tags, "count", tags.size()));
            }
            case "/home": {
                int nTags = intq(r, "tags", 12), perTag = intq(r, "per_tag", 24);
                List<Object> rails = new ArrayList<>();
                int rank = 0;
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    if (rails.size() >= nTags) break;
                    List<Object> titles = new ArrayList<>();
                    for (Map<String, Object> t : d.adultTitles.values()) if (list(t.get("tags")).contains(e.getKey()) && titles.size() < perTag) titles.add(adultHit(t, null, null));
                    rails.add(obj("tag", e.getKey(), "count", e.getValue(), "rank", ++rank, "titles", titles));
                }
                return Response.json(obj("rails", rails, "epoch", String.valueOf(startedAt), "generated", now(), "tag_count", counts.size()));
            }
            case "/by-tag": {
                String tag = r.q("tag") == null ? "" : r.q("tag");
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> t : d.adultTitles.values()) if (list(t.get("tags")).contains(tag)) hits.add(adultHit(t, null, null));
                return Response.json(obj("titles", slice(hits, offset, limit), "total", hits.size(), "limit", limit, "offset", offset, "tag", tag));
            }
            case "/search": {
                String q = r.q("q") == null ? "" : r.q("q").trim();
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> t : d.adultTitles.values()) {
                    double c = q.isEmpty() ? 0 : score(q, str(t, "title"), String.join(" ", strings(t.get("actors"))) + " " + String.join(" ", strings(t.get("tags"))));
                    if (c > 0) hits.add(adultHit(t, c, c >= 0.8 ? "title" : "actor_or_tag"));
                }
                hits.sort(Comparator.comparingDouble(o -> -dbl(map(o), "confidence", 0)));
                return Response.json(obj("titles", slice(hits, offset, limit), "total", hits.size(), "limit", limit, "offset", offset, "q", q));
            }
            default: return Response.json(404, obj("error", "not_found"));
        }
    }

    // ================================================================== EPG
    /** The programme running at slot start (hour-long slots, 30 min for news channels) on a channel. */
    private List<Object> programmes(Map<String, Object> c, long from, long to) {
        List<String> shows = strings(c.get("shows"));
        if (shows.isEmpty()) shows = List.of(str(c, "name"));
        long len = Data.matches(str(c, "name"), "news") ? 1800 : 3600;
        int salt = Math.abs(str(c, "id").hashCode()) % shows.size();
        List<Object> out = new ArrayList<>();
        for (long s = Math.floorDiv(from, len) * len; s < to; s += len) {
            String title = shows.get((int) ((Math.floorDiv(s, len) + salt) % shows.size()));
            out.add(obj("start", xmltv(s), "stop", xmltv(s + len), "start_epoch", s, "stop_epoch", s + len, "title", title,
                "desc", title + " on " + str(c, "name") + ".", "is_new", Math.floorDiv(s, len) % 5 == 0));
        }
        return out;
    }

    private Response epg(Request r, String sub) {
        String[] parts = sub.split("/");
        String id = parts[0].replaceAll("\\.json$", "");
        Map<String, Object> c = d.channels.get(id);
        if (c == null && id.startsWith("ev_")) {
            Map<String, Object> e = d.events.get(id.substring(3));
            if (e != null) c = obj("id", id, "name", str(e, "brand"), "shows", List.of(str(e, "name")));
        }
        if (c == null) return Response.json(404, obj("error", "unknown channel"));
        long n = now();
        if (parts.length == 1) {
            long from = firstLong(r, n - 3 * 3600, "start", "from", "start_epoch");
            long to = firstLong(r, -1, "end", "to", "stop_epoch");
            if (to < 0) to = from + Math.max(1, intq(r, "hours", 24)) * 3600L;
            List<Object> ps = programmes(c, from, to);
            return Response.json(obj("stream_id", id, "epg_id", "ch" + id, "updated", n, "count", ps.size(), "programmes", ps));
        }
        String what = parts[1].replaceAll("\\.json$", "");
        if (what.equals("now_next")) {
            List<Object> ps = programmes(c, n, n + 1);
            Map<String, Object> now = map(ps.get(0));
            Map<String, Object> next = map(programmes(c, num(now, "stop_epoch", n), num(now, "stop_epoch", n) + 1).get(0));
            return Response.json(obj("stream_id", id, "now", obj("title", now.get("title"), "start_epoch", now.get("start_epoch"), "stop_epoch", now.get("stop_epoch")),
                "next", obj("title", next.get("title"), "start_epoch", next.get("start_epoch"), "stop_epoch", next.get("stop_epoch"))));
        }
        long chunkSec = 4 * 3600L, base = Math.floorDiv(n, chunkSec) * chunkSec - chunkSec;
        if (what.equals("manifest")) {
            List<Object> chunks = new ArrayList<>();
            for (int i = 0; i < 7; i++)
                chunks.add(obj("i", i, "start", base + i * chunkSec, "end", base + (i + 1) * chunkSec, "file", Data.EPG + "/" + id + "/chunk_" + i + ".json"));
            return Response.json(obj("stream_id", id, "updated", n, "chunk_hours", 4, "ttl_seconds", 21600, "chunks", chunks));
        }
        if (what.startsWith("chunk_")) {
            int i = (int) parseLong(what.substring(6));
            if (i < 0 || i > 6) return Response.json(404, obj("error", "no such chunk"));
            long s = base + i * chunkSec;
            List<Object> ps = programmes(c, s, s + chunkSec);
            return Response.json(obj("stream_id", id, "updated", n, "chunk_index", i, "start", s, "end", s + chunkSec, "count", ps.size(), "programmes", ps));
        }
        return Response.json(404, obj("error", "not_found"));
    }

    private static long firstLong(Request r, long dflt, String... keys) {
        for (String k : keys) {
            String v = r.q(k);
            if (v != null && !v.isBlank()) try { return Long.parseLong(v.trim()); } catch (NumberFormatException ignored) { }
        }
        return dflt;
    }

    // ================================================================== streams
    static final double VOD_SECONDS = 5.0;
    private static final int LIVE_WINDOW = 6;
    private static final Pattern SEG = Pattern.compile("^(.*)/seg_(\\d+)\\.ts$");

    /** Segments of the VOD with tracks (master.m3u8: video + 2 audio renditions + WebVTT subtitles): 10 x 1.92 s. */
    static final int TRACKS_VOD_SEGMENTS = 10;
    private static final Pattern TRACKS_SEG = Pattern.compile("^.*/(vseg|sub)_(\\d+)\\.(ts|vtt)$");
    private static final Pattern VONLY_SEG = Pattern.compile("^.*/vonly_(\\d+)\\.ts$");

    private Response stream(Request r, String p) {
        String lower = p.toLowerCase(Locale.ROOT);
        // the VOD with tracks: any path ending in /master.m3u8 and the renditions it names beside it
        if (lower.endsWith("/master.m3u8")) return Response.text(200, "application/vnd.apple.mpegurl", Media.hlsMaster());
        if (lower.endsWith("/video.m3u8"))
            return Response.text(200, "application/vnd.apple.mpegurl", Media.hlsPlaylist(0, TRACKS_VOD_SEGMENTS, false, "vseg_"));
        if (lower.endsWith("/audio_de.m3u8"))
            return Response.text(200, "application/vnd.apple.mpegurl", Media.hlsPlaylist(0, TRACKS_VOD_SEGMENTS, false, "seg_"));
        if (lower.endsWith("/subs_en.m3u8"))
            return Response.text(200, "application/vnd.apple.mpegurl", Media.hlsPlaylist(0, TRACKS_VOD_SEGMENTS, false, "sub_", ".vtt"));
        Matcher t = TRACKS_SEG.matcher(p);
        if (t.matches()) {
            long seg = Long.parseLong(t.group(2));
            if (t.group(1).equals("vseg")) return Response.bytes("video/mp2t", Media.avTs(seg));
            return Response.text(200, "text/vtt; charset=utf-8", Media.vttSegment(seg, "Subtitle line"));
        }
        // a live channel with video and no audio track: /livehls/<id>/video_only.m3u8 and its vonly_N.ts segments
        if (lower.contains("/livehls/") && lower.endsWith("/video_only.m3u8"))
            return Response.text(200, "application/vnd.apple.mpegurl",
                Media.hlsPlaylist((long) (now() / Media.SEGMENT_SECONDS) - LIVE_WINDOW, LIVE_WINDOW, true, "vonly_"));
        Matcher vo = VONLY_SEG.matcher(p);
        if (vo.matches()) return Response.bytes("video/mp2t", Media.videoTs(Long.parseLong(vo.group(1))));
        Matcher m = SEG.matcher(p);
        if (m.matches()) return Response.bytes("video/mp2t", Media.ts(Long.parseLong(m.group(2)) * Media.FRAMES_PER_SEGMENT, Media.FRAMES_PER_SEGMENT));
        if (lower.endsWith(".m3u8")) {
            boolean live = lower.contains("/livehls/");
            String text;
            if (live) {
                long head = (long) (now() / Media.SEGMENT_SECONDS);
                text = Media.hlsPlaylist(head - LIVE_WINDOW, LIVE_WINDOW, true, "seg_");
            } else {
                text = Media.hlsPlaylist(0, 5, false, "seg_");
            }
            return Response.text(200, "application/vnd.apple.mpegurl", text);
        }
        if (lower.endsWith(".ts") || lower.contains("/10/") || lower.contains("/play/ts") || lower.contains("/ts/")) {
            long first = (long) (now() / Media.SEGMENT_SECONDS) * Media.FRAMES_PER_SEGMENT;
            return Response.bytes("video/mp2t", Media.ts(first, Media.FRAMES_PER_SEGMENT * 10));
        }
        if (lower.matches(".*\\.(mp4|mkv|wav|avi)$") || lower.contains("/vauth/") || lower.matches("^/[2-6]/.*")) {
            Response res = Response.bytes("audio/wav", Media.wav(VOD_SECONDS, 440));
            return res;
        }
        return null;
    }

    // ================================================================== user state (saves, profiles)
    private long rowVersion;

    private synchronized long nextVersion() { return ++rowVersion; }

    private static final class ProfileState {
        final Map<String, Map<String, Object>> favorites = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> watched = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> progress = new LinkedHashMap<>();
        final Map<String, Map<String, Map<String, Object>>> saves = new LinkedHashMap<>();
        final List<Map<String, Object>> favLog = new ArrayList<>();
        final List<Map<String, Object>> progLog = new ArrayList<>();
        long version;
    }

    private final Map<String, List<Map<String, Object>>> profilesByAccount = new LinkedHashMap<>();
    private final Map<String, ProfileState> states = new LinkedHashMap<>();

    private static String acctKey(String a) { return a == null ? "" : a.trim().toUpperCase(Locale.ROOT).replace("-", ""); }

    private synchronized ProfileState state(String account, String profile) {
        String key = acctKey(account) + "|" + (profile == null || profile.isBlank() ? acctKey(account) + "-01" : profile.trim().toUpperCase(Locale.ROOT));
        return states.computeIfAbsent(key, k -> new ProfileState());
    }

    private static String ckey(Object type, Object id) { return str(type) + ":" + str(id); }

    // ---------------------------------------------------------------- saves v10
    private Response saves(Request r, String sub) {
        Map<String, Object> in = new LinkedHashMap<>(r.query);
        if (r.method.equals("POST")) in.putAll(r.jsonBody());
        String acct = str(in, "account_number");
        if (acct == null || acct.isBlank() || str(in, "device_key") == null || str(in, "device_key").isBlank())
            return Response.json(obj("success", false, "error", "not_authenticated"));
        ProfileState st = state(acct, str(in, "profile_account_number"));
        sub = sub.replaceAll("/+$", "");
        if (sub.equals("profile/sync/summary")) {
            synchronized (this) {
                Map<String, Object> sections = new LinkedHashMap<>();
                for (Map.Entry<String, Map<String, Map<String, Object>>> e : st.saves.entrySet())
                    sections.put(e.getKey(), obj("count", e.getValue().size(), "label", e.getKey()));
                sections.put("watched/progress", obj("count", st.progress.size(), "label", "Continue watching"));
                return Response.json(obj("success", true, "version", st.version, "sections", sections, "updated_at", iso(now())));
            }
        }
        int slash = sub.lastIndexOf('/');
        if (slash < 0) return Response.json(404, obj("success", false, "error", "unknown_path"));
        String path = sub.substring(0, slash), action = sub.substring(slash + 1);
        synchronized (this) {
            if (r.method.equals("GET") && action.equals("list")) {
                List<Object> items = new ArrayList<>();
                if (path.startsWith("watched/progress_")) {
                    boolean series = path.contains("tv_series");
                    for (Map<String, Object> p : st.progress.values()) {
                        boolean ep = "episode".equals(p.get("content_type")) || p.get("series_id") != null;
                        if (ep == series) items.add(saveItemFromProgress(p));
                    }
                    items.sort(Comparator.comparingLong(o -> -num(map(o), "last_watched_at", 0)));
                } else {
                    List<Map<String, Object>> l = new ArrayList<>(st.saves.getOrDefault(path, Map.of()).values());
                    l.sort(Comparator.comparingLong(o -> -num(o, "row_version", 0)));
                    items.addAll(l);
                }
                return Response.json(obj("success", true, "list_key", path, "items", items, "items_schema_version", 1, "build_version", 1,
                    "updated_at", iso(now()), "count", items.size()));
            }
            if (!r.method.equals("POST")) return Response.json(405, obj("success", false, "error", "method"));
            String id = firstNonBlank(str(in, "content_id"), str(in, "linear_id"), str(in, "fast_id"), str(in, "event_id"), str(in, "channel_id"));
            long v = nextVersion();
            st.version = v;
            switch (action) {
                case "add": case "record": {
                    if (id == null) return Response.json(obj("success", false, "error", "content_id required"));
                    Map<String, Map<String, Object>> list = st.saves.computeIfAbsent(path, k -> new LinkedHashMap<>());
                    Map<String, Object> it = saveItem(in, id, v);
                    // A channel list's items carry their kind, as the app reads them back.
                    if (path.endsWith("linear_tv_channels")) it.putIfAbsent("content_type", "linear");
                    if (path.endsWith("fast_tv_channels")) it.putIfAbsent("content_type", "fast");
                    list.remove(id);
                    list.put(id, it);
                    return Response.json(obj("success", true, "message", action.equals("add") ? "added" : "recorded"));
                }
                case "remove": {
                    Map<String, Map<String, Object>> list = st.saves.getOrDefault(path, new LinkedHashMap<>());
                    boolean removed = id != null && list.remove(id) != null;
                    return Response.json(obj("success", true, "message", removed ? "removed" : "not_found", "deleted_count", removed ? 1 : 0));
                }
                case "clear": {
                    Map<String, Map<String, Object>> list = st.saves.remove(path);
                    return Response.json(obj("success", true, "message", "cleared", "deleted_count", list == null ? 0 : list.size()));
                }
                case "save": {
                    if (id == null) return Response.json(obj("success", false, "error", "content_id required"));
                    String type = str(in, "content_type") != null ? str(in, "content_type") : path.contains("tv_series") ? "episode" : "movie";
                    Map<String, Object> p = obj("content_type", type, "content_id", id, "series_id", str(in, "series_id"), "tmdb_id", str(in, "tmdb_id"),
                        "season_number", in.get("season_number"), "episode_number", in.get("episode_number"),
                        "name", firstNonBlank(str(in, "title"), str(in, "name")), "image_url", str(in, "image_url"),
                        "position_ms", num(in, "position_ms", 0), "duration_ms", num(in, "duration_ms", 0), "last_watched_at", nowMs(), "is_dismissed", "0");
                    putProgress(st, p, v);
                    return Response.json(obj("success", true, "message", "saved"));
                }
                default: return Response.json(404, obj("success", false, "error", "unknown_action"));
            }
        }
    }

    private static String firstNonBlank(String... s) {
        for (String x : s) if (x != null && !x.isBlank()) return x;
        return null;
    }

    private Map<String, Object> saveItem(Map<String, Object> in, String id, long v) {
        Map<String, Object> it = obj("id", id, "row_version", v, "updated_at", iso(now()));
        for (String k : new String[]{"content_id", "tmdb_id", "title", "name", "image_url", "stream_url", "container_ext", "series_id", "season_number",
            "episode_number", "linear_id", "fast_id", "event_id", "content_type", "channel_id", "event_title", "starts_at", "ends_at", "remind_at"})
            if (in.containsKey(k)) it.put(k, in.get(k));
        it.putIfAbsent("content_id", id);
        it.put("last_watched_at", iso(now()));
        return it;
    }

    private Map<String, Object> saveItemFromProgress(Map<String, Object> p) {
        return obj("id", p.get("content_id"), "content_id", p.get("content_id"), "tmdb_id", p.get("tmdb_id"), "title", p.get("name"), "name", p.get("name"),
            "image_url", p.get("image_url"), "position_ms", p.get("position_ms"), "duration_ms", p.get("duration_ms"),
            "last_watched_at", iso(num(p, "last_watched_at", nowMs()) / 1000),
            "row_version", p.get("row_version"), "updated_at", iso(num(p, "last_watched_at", nowMs()) / 1000), "series_id", p.get("series_id"),
            "season_number", p.get("season_number"), "episode_number", p.get("episode_number"), "content_type", p.get("content_type"));
    }

    private void putProgress(ProfileState st, Map<String, Object> p, long v) {
        long pos = num(p, "position_ms", 0), dur = num(p, "duration_ms", 0);
        p.put("progress_percent", dur > 0 ? Math.min(100.0, pos * 100.0 / dur) : 0.0);
        p.put("row_version", v);
        st.progress.put(ckey(p.get("content_type"), p.get("content_id")), p);
        Map<String, Object> log = new LinkedHashMap<>(p);
        log.put("action", "upsert");
        st.progLog.add(log);
    }

    // ---------------------------------------------------------------- passing faults (tests)
    private final Map<String, int[]> faults = new ConcurrentHashMap<>();

    /** Set by test code: the next {@code count} requests of {@code path} answer {@code status} (e.g. 503), as a passing server fault; count 0 ends it. */
    public void failNext(String path, int count, int status) { faults.put(path, new int[] {count, status}); }

    private Response passingFault(String p) {
        int[] f = faults.get(p);
        if (f == null) return null;
        synchronized (f) { if (f[0] <= 0) return null; f[0]--; }
        return Response.json(f[1], obj("success", false, "reason", "unavailable"));
    }

    // ---------------------------------------------------------------- profiles API (POST JSON)
    private volatile boolean profilesDown;

    /** While down (set by test code), the whole profiles API (/wp-json/drareza/v2/) answers 503, as a server outage. */
    public void setProfilesDown(boolean down) { profilesDown = down; }

    private Response profiles(Request r, String sub) {
        if (profilesDown) return Response.json(503, obj("success", false, "reason", "unavailable"));
        Map<String, Object> b = r.jsonBody();
        sub = sub.replaceAll("/+$", "");
        if (sub.equals("ping")) return Response.json(obj("success", true));
        String acct = str(b, "account_number"), dk = str(b, "device_key");
        if (acct == null || acct.isBlank() || dk == null || dk.isBlank())
            return Response.json(obj("success", false, "auth_failed", true, "reason", "not_activated"));
        String profile = str(b, "profile_account_number");
        synchronized (this) {
            List<Map<String, Object>> profs = profilesByAccount.computeIfAbsent(acctKey(acct), k -> {
                List<Map<String, Object>> l = new ArrayList<>();
                l.add(obj("profile_id", acctKey(acct) + "-01", "display_name", "Main", "avatar_type", "initial", "avatar_color", 0, "avatar_character", null,
                    "account_type", "adult", "is_default", true, "created_at", iso(startedAt), "last_used_at", iso(now())));
                return l;
            });
            String dkId = "dk-" + dk;
            switch (sub) {
                case "list":
                    return Response.json(obj("success", true, "profiles", profs, "max_profiles", 5, "device_key_id", dkId, "username1", acctKey(acct),
                        "password2", "standin-" + dk));
                case "create": {
                    if (profs.size() >= 5) return Response.json(obj("success", false, "reason", "max_profiles"));
                    int slot = 1;
                    for (Map<String, Object> p : profs) slot = Math.max(slot, (int) parseLong(str(p, "profile_id").substring(str(p, "profile_id").lastIndexOf('-') + 1)) + 1);
                    Map<String, Object> p = obj("profile_id", acctKey(acct) + String.format("-%02d", slot),
                        "display_name", firstNonBlank(str(b, "display_name"), str(b, "name"), "Profile " + slot),
                        "avatar_type", firstNonBlank(str(b, "avatar_type"), "initial"), "avatar_color", (int) num(b, "avatar_color", slot),
                        "avatar_character", b.get("avatar_character"), "account_type", firstNonBlank(str(b, "account_type"), "adult"),
                        "is_default", false, "created_at", iso(now()), "last_used_at", null);
                    profs.add(p);
                    return Response.json(obj("success", true, "profile_id", str(p, "profile_id"), "device_key_id", dkId, "username1", acctKey(acct), "password2", "standin-" + dk));
                }
                case "update": {
                    String target = firstNonBlank(str(b, "profile_id"), profile);
                    for (Map<String, Object> p : profs) {
                        if (!str(p, "profile_id").equalsIgnoreCase(target == null ? "" : target)) continue;
                        for (String k : new String[]{"display_name", "avatar_type", "avatar_color", "avatar_character", "account_type"})
                            if (b.containsKey(k)) p.put(k, b.get(k));
                        return Response.json(obj("success", true, "profile_id", str(p, "profile_id"), "profile", p, "device_key_id", dkId,
                            "username1", acctKey(acct), "password2", "standin-" + dk));
                    }
                    return Response.json(obj("success", false, "reason", "profile_not_found"));
                }
                case "delete": case "switch": {
                    int slot = (int) num(b, "profile_slot", -1);
                    String want = acctKey(acct) + String.format("-%02d", slot);
                    for (Map<String, Object> p : profs) {
                        if (!str(p, "profile_id").equals(want)) continue;
                        if (sub.equals("delete")) {
                            if (Boolean.TRUE.equals(p.get("is_default"))) return Response.json(obj("success", false, "reason", "default_profile"));
                            profs.remove(p);
                            states.remove(acctKey(acct) + "|" + want);
                        } else p.put("last_used_at", iso(now()));
                        // A delete answers the removed profile alone; a switch hands over the device's credentials.
                        if (sub.equals("delete")) return Response.json(obj("success", true, "profile_id", want));
                        return Response.json(obj("success", true, "profile_id", want, "device_key_id", dkId, "username1", acctKey(acct),
                            "password2", "standin-" + dk));
                    }
                    return Response.json(obj("success", false, "reason", "profile_not_found"));
                }
                default: break;
            }
            ProfileState st = state(acct, profile);
            int pageSize = Math.max(1, (int) num(b, "page_size", 50));
            int cursor = (int) parseLong(str(b, "cursor") == null ? "0" : str(b, "cursor"));
            if (cursor < 0) cursor = 0;
            String type = str(b, "content_type"), cid = str(b, "content_id");
            switch (sub) {
                case "favorites/list": return Response.json(page(st.favorites.values(), "added_at", cursor, pageSize, st.version));
                case "favorites/add": {
                    if (type == null || cid == null) return Response.json(obj("success", false, "reason", "content required"));
                    long v = nextVersion();
                    st.version = v;
                    Map<String, Object> f = obj("content_type", type, "content_id", cid, "tmdb_id", str(b, "tmdb_id"), "name", str(b, "name"),
                        "image_url", str(b, "image_url"), "stream_id", str(b, "stream_id"), "added_at", nowMs(), "row_version", v);
                    st.favorites.put(ckey(type, cid), f);
                    Map<String, Object> log = new LinkedHashMap<>(f);
                    log.put("action", "upsert");
                    st.favLog.add(log);
                    return Response.json(obj("success", true, "row_version", v));
                }
                case "favorites/remove": {
                    Map<String, Object> f = st.favorites.remove(ckey(type, cid));
                    if (f != null) {
                        long v = nextVersion();
                        st.version = v;
                        st.favLog.add(obj("action", "delete", "content_type", type, "content_id", cid, "row_version", v));
                    }
                    return Response.json(obj("success", true, "removed", f != null));
                }
                case "favorites/delta": return Response.json(delta(st.favLog, num(b, "since_version", 0), pageSize));
                case "progress/delta": return Response.json(delta(st.progLog, num(b, "since_version", 0), pageSize));
                case "watched/list": return Response.json(page(st.watched.values(), "watched_at", cursor, pageSize, st.version));
                case "watched/check": {
                    Map<String, Object> out = new LinkedHashMap<>();
                    for (Object o : list(b.get("content_items"))) {
                        Map<String, Object> ci = map(o);
                        out.put(str(ci, "content_id"), st.watched.containsKey(ckey(ci.get("content_type"), ci.get("content_id"))));
                    }
                    return Response.json(obj("success", true, "watched_map", out));
                }
                case "watched/add": {
                    if (type == null || cid == null) return Response.json(obj("success", false));
                    long v = nextVersion();
                    st.version = v;
                    st.watched.put(ckey(type, cid), obj("content_type", type, "content_id", cid, "tmdb_id", str(b, "tmdb_id"), "watched_at", nowMs(), "row_version", v));
                    return Response.json(obj("success", true, "row_version", v, "new_profile_version", v));
                }
                case "watched/remove": {
                    boolean removed = st.watched.remove(ckey(type, cid)) != null;
                    if (removed) st.version = nextVersion();
                    return Response.json(obj("success", true, "removed", removed));
                }
                case "progress/list": {
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (Map<String, Object> p : st.progress.values())
                        if (Boolean.TRUE.equals(b.get("include_dismissed")) || !"1".equals(p.get("is_dismissed"))) l.add(p);
                    return Response.json(page(l, "last_watched_at", cursor, pageSize, st.version));
                }
                case "progress/dismiss": case "progress/clear": {
                    Map<String, Object> p = st.progress.get(ckey(type, cid));
                    if (p == null) return Response.json(obj("success", true, "found", false));
                    long v = nextVersion();
                    st.version = v;
                    if (sub.endsWith("dismiss")) {
                        p.put("is_dismissed", "1");
                        p.put("row_version", v);
                        Map<String, Object> log = new LinkedHashMap<>(p);
                        log.put("action", "upsert");
                        st.progLog.add(log);
                    } else {
                        st.progress.remove(ckey(type, cid));
                        st.progLog.add(obj("action", "delete", "content_type", type, "content_id", cid, "row_version", v));
                    }
                    return Response.json(obj("success", true, "row_version", v));
                }
                case "progress/clear-all": {
                    int n = st.progress.size();
                    long v = nextVersion();
                    st.version = v;
                    for (Map<String, Object> p : st.progress.values())
                        st.progLog.add(obj("action", "delete", "content_type", p.get("content_type"), "content_id", p.get("content_id"), "row_version", v));
                    st.progress.clear();
                    return Response.json(obj("success", true, "deleted_count", n, "row_version", v, "message", "Cleared " + n + " items"));
                }
                case "progress/channels": {
                    int limit = Math.max(1, Math.min(50, (int) num(b, "limit", 30)));
                    List<Map<String, Object>> all = new ArrayList<>();
                    for (String path : new String[]{"watched/linear_tv_channels", "watched/fast_tv_channels"})
                        for (Map<String, Object> it : st.saves.getOrDefault(path, Map.of()).values()) {
                            Map<String, Object> c = d.channels.get(str(it, "id"));
                            all.add(obj("stream_id", str(it, "id"), "name", firstNonBlank(str(it, "name"), c == null ? null : str(c, "name"), str(it, "id")),
                                "type", path.contains("fast") ? "stream_247" : "live_tv", "at", str(it, "updated_at"), "_v", num(it, "row_version", 0)));
                        }
                    all.sort(Comparator.comparingLong(o -> -num(o, "_v", 0)));
                    List<Object> items = new ArrayList<>();
                    for (Map<String, Object> o : all) { if (items.size() >= limit) break; o.remove("_v"); items.add(o); }
                    return Response.json(obj("updated_at", iso(now()), "items", items));
                }
                case "progress/last-watched": {
                    int limit = Math.max(1, Math.min(50, (int) num(b, "limit", 24)));
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (Map<String, Object> p : st.progress.values()) if (!"1".equals(p.get("is_dismissed"))) l.add(p);
                    l.sort(Comparator.comparingLong(o -> -num(o, "last_watched_at", 0)));
                    List<Object> items = new ArrayList<>();
                    for (int k = cursor; k < Math.min(l.size(), cursor + limit); k++) {
                        Map<String, Object> p = l.get(k);
                        items.add(obj("id", str(p, "content_id"), "type", str(p, "content_type"), "tmdb", str(p, "tmdb_id"), "sid", str(p, "series_id"),
                            "t", str(p, "name"), "s", p.get("season_number"), "e", p.get("episode_number"), "pos", num(p, "position_ms", 0),
                            "dur", num(p, "duration_ms", 0), "at", iso(num(p, "last_watched_at", 0) / 1000)));
                    }
                    boolean more = cursor + limit < l.size();
                    return Response.json(obj("success", true, "updated_at", iso(now()), "items", items, "next_cursor", more ? String.valueOf(cursor + limit) : null, "has_more", more));
                }
                case "progress/series": {
                    String sid = str(b, "series_id");
                    List<String> want = strings(b.get("episode_ids"));
                    List<Object> eps = new ArrayList<>();
                    for (Map<String, Object> p : st.progress.values()) {
                        boolean inSeries = sid != null && sid.equals(str(p, "series_id"));
                        if (!inSeries && !want.contains(str(p, "content_id"))) continue;
                        if (!want.isEmpty() && !want.contains(str(p, "content_id"))) continue;
                        eps.add(obj("content_id", str(p, "content_id"), "position_ms", num(p, "position_ms", 0), "duration_ms", num(p, "duration_ms", 0),
                            "progress_percent", dbl(p, "progress_percent", 0), "last_watched_at", num(p, "last_watched_at", 0)));
                    }
                    return Response.json(obj("success", true, "episodes", eps));
                }
                default: return Response.json(404, obj("success", false, "reason", "unknown_endpoint"));
            }
        }
    }

    private static Map<String, Object> page(java.util.Collection<Map<String, Object>> items, String sortKey, int cursor, int pageSize, long version) {
        List<Map<String, Object>> l = new ArrayList<>(items);
        l.sort(Comparator.comparingLong(o -> -num(o, sortKey, 0)));
        List<Object> out = new ArrayList<>();
        for (int k = cursor; k < Math.min(l.size(), cursor + pageSize); k++) out.add(l.get(k));
        boolean more = cursor + pageSize < l.size();
        return obj("success", true, "items", out, "next_cursor", more ? String.valueOf(cursor + pageSize) : null, "has_more", more, "total", l.size(), "version", version);
    }

    private Map<String, Object> delta(List<Map<String, Object>> log, long since, int pageSize) {
        List<Object> items = new ArrayList<>();
        long next = since;
        boolean more = false;
        for (Map<String, Object> e : log) {
            if (num(e, "row_version", 0) <= since) continue;
            if (items.size() >= pageSize) { more = true; break; }
            items.add(e);
            next = num(e, "row_version", next);
        }
        long current = log.isEmpty() ? since : Math.max(since, num(log.get(log.size() - 1), "row_version", 0));
        return obj("success", true, "items", items, "next_since_version", next, "has_more", more, "current_version", current, "up_to_date", items.isEmpty());
    }

    private Response profileCache(String acct, String profile) {
        ProfileState st = state(acct, profile);
        synchronized (this) {
            List<Object> v = new ArrayList<>();
            String[] sections = {"saved/movies_series_vod", "saved/tv_series_vod", "saved/linear_tv_channels", "saved/fast_tv_channels",
                "watched/linear_tv_channels", "watched/fast_tv_channels", "reminders/live_events"};
            for (String s : sections) {
                long max = 0;
                for (Map<String, Object> it : st.saves.getOrDefault(s, Map.of()).values()) max = Math.max(max, num(it, "row_version", 0));
                v.add(max);
            }
            long pmax = 0;
            for (Map<String, Object> p : st.progress.values()) pmax = Math.max(pmax, num(p, "row_version", 0));
            v.add(pmax);
            return Response.json(v);
        }
    }

    // ================================================================== ACS
    private final Map<String, Object> acsCommands = new LinkedHashMap<>();

    /**
     * A remote command for the next ACS heartbeat answer (test code, as the support desk would send one): the field of
     * AcsHeartbeatResponse (wifi_test, run_diagnostics, upload_logs, clear_cache, restart_app, logout) set to "1" once.
     */
    public void queueAcsCommand(String command) { queueAcsCommand(command, "1"); }

    /** As queueAcsCommand(command) with the field's value. */
    public void queueAcsCommand(String command, String value) { synchronized (acsCommands) { acsCommands.put(command, value); } }

    private Response acs(Request r, String sub) {
        Map<String, Object> b = r.jsonBody();
        switch (sub.replaceAll("/+$", "")) {
            case "config": {
                Map<String, Object> c = map(d.service.get("acs_config"));
                return Response.json(obj("success", true, "config_version", str(c, "config_version"), "settings", c.get("settings"),
                    "feature_flags", c.get("feature_flags"), "server_time", now(), "cache_ttl", 3600));
            }
            case "heartbeat": {
                synchronized (reports) { reports.add(obj("kind", "acs_heartbeat", "body", b)); }
                Map<String, Object> out = obj("status", "OK", "session", "standard", "server_time", now(), "config_update", false);
                synchronized (acsCommands) { out.putAll(acsCommands); acsCommands.clear(); }
                return Response.json(out);
            }
            case "logs": {
                int n = list(b.get("logs")).size(), lc = list(b.get("logcat_logs")).size();
                if (n == 0 && lc == 0 && b.containsKey("crash_id")) n = 1;
                synchronized (reports) { reports.add(obj("kind", "acs_logs", "body", b)); }
                return Response.json(obj("success", true, "received", n, "stored", n, "logcat_received", lc, "logcat_stored", lc, "server_time", now()));
            }
            case "stream_errors":
                synchronized (reports) { reports.add(obj("kind", "acs_stream_error", "body", b)); }
                return Response.json(obj("success", true, "received", 1, "stored", 1, "suppressed", false, "message", "recorded"));
            default: return Response.json(404, obj("success", false));
        }
    }

    // ================================================================== payments (quote works, never paid)
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private long orderSeq = 7000;

    private Response italia(Request r, String sub) {
        Map<String, Object> b = r.jsonBody();
        String acct = str(b, "account_number");
        if (acct == null || acct.isBlank()) return Response.json(obj("success", false, "reason", "account_required"));
        Map<String, Object> pay = map(d.service.get("payment"));
        int months = (int) num(b, "duration_months", 1), devices = (int) num(b, "devices", 1);
        Map<String, Object> choice = null;
        List<Object> choices = new ArrayList<>();
        for (Object o : list(pay.get("choices"))) {
            Map<String, Object> c = map(o);
            Map<String, Object> out = obj("duration_months", (int) num(c, "duration_months", 1), "duration_label", label(num(c, "duration_months", 1), "month"),
                "devices", (int) num(c, "devices", 1), "devices_label", label(num(c, "devices", 1), "device"), "product_id", (int) num(c, "product_id", 0),
                "total_label", String.format(Locale.ROOT, "%.2f %s", dbl(c, "price", 0), str(pay, "currency")));
            choices.add(out);
            if (num(c, "duration_months", 0) == months && num(c, "devices", 0) == devices) choice = c;
        }
        if (choice == null) choice = map(list(pay.get("choices")).get(0));
        String total = String.format(Locale.ROOT, "%.2f %s", dbl(choice, "price", 0), str(pay, "currency"));
        switch (sub.replaceAll("^/+|/+$", "")) {
            case "": {
                Map<String, Object> sel = obj("duration_months", (int) num(choice, "duration_months", 1), "duration_label", label(num(choice, "duration_months", 1), "month"),
                    "devices", (int) num(choice, "devices", 1), "devices_label", label(num(choice, "devices", 1), "device"), "product_id", (int) num(choice, "product_id", 0));
                return Response.json(obj("success", true, "account_number", acct, "is_active", false, "time_left_label", "Not active",
                    "current_expiry_label", "—", "extension_label", "+" + label(num(choice, "duration_months", 1), "month"),
                    "new_expiry_label", new SimpleDateFormat("d MMM yyyy", Locale.ROOT).format(new Date((now() + num(choice, "duration_months", 1) * 30 * 86400) * 1000)),
                    "total_label", total, "once_purchased_text", "Time is added to this account once the payment is confirmed.",
                    "selected", sel, "choices", choices, "next_url", "https://payments.example/wp-json/player/v2/italia/payment"));
            }
            case "payment": {
                long oid;
                synchronized (this) { oid = ++orderSeq; }
                String inv = "INV-" + oid;
                double fiat = dbl(choice, "price", 0), btc = fiat / dbl(pay, "btc_eur", 90000);
                String btcS = String.format(Locale.ROOT, "%.8f", btc);
                String qr = "bitcoin:bc1qstandin" + oid + "?amount=" + btcS + "&label=" + inv;
                Map<String, Object> order = obj("order_id", oid, "invoice_id", inv, "account_number", acct, "status", "pending", "paid", false,
                    "expires_at", now() + 1800);
                orders.put(String.valueOf(oid), order);
                return Response.json(obj("success", true, "payment_session_id", "ps-" + oid, "order_id", oid, "order_number", String.format(Locale.ROOT, "BP%06dDRZA", oid), "invoice_id", inv,
                    "amount_btc", btcS, "amount_fiat", String.format(Locale.ROOT, "%.2f", fiat), "currency", str(pay, "currency"), "status", "pending", "paid", false,
                    "default_payment_method", "btc", "expires_at", iso(now() + 1800),
                    "payment_methods", List.of(obj("id", "btc", "label", "Bitcoin", "amount", btcS + " BTC", "qr_payload", qr, "display_text", "Send " + btcS + " BTC")),
                    "qr_payload", qr, "display_text", "Scan to pay " + total, "message", "Waiting for payment", "retryable", false));
            }
            case "payment/status": {
                Map<String, Object> o = orders.get(str(b, "order_id") == null ? "" : str(b, "order_id"));
                if (o == null) return Response.json(obj("success", false, "status", "invalid", "paid", false, "reason", "unknown_order"));
                boolean expired = now() > num(o, "expires_at", 0);
                return Response.json(obj("success", true, "status", expired ? "expired" : "pending", "paid", false, "reason", expired ? "invoice_expired" : null));
            }
            default: return Response.json(404, obj("success", false, "reason", "unknown_endpoint"));
        }
    }

    private static String label(long n, String unit) { return n + " " + unit + (n == 1 ? "" : "s"); }
}
