// Backend stand-in: the data set (stubs/data/*.json) loaded into lookup tables, with the URL shapes the stand-in serves for images, streams and EPG.
package stubs.backend;

import static stubs.backend.Json.list;
import static stubs.backend.Json.map;
import static stubs.backend.Json.num;
import static stubs.backend.Json.str;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Data {
    public static final String RAILS = "https://catalog.example";
    public static final String RAILS_HASH = "/v11/77/11/c1/a5/00/e2/9b/41/d4/v1";
    public static final String LIVE_HASH = "/v10/55/0e/84/00/e2/9b/41/d4/a7/16";
    public static final String CDN = "https://cdn.example";
    public static final String IMG = "https://img.example";
    public static final String STREAM = "https://stream.example";
    public static final String EPG = "https://epg.example/epg";
    public static final String UPDATES = "https://updates.example";

    final File dir;
    final Map<String, Object> catalog, live, adult, service;
    final Map<Long, Map<String, Object>> people = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> movies = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> series = new LinkedHashMap<>();
    /** episode id (series*1000 + season*100 + episode) -> episode with "series", "season" added */
    final Map<Long, Map<String, Object>> episodes = new LinkedHashMap<>();
    final Map<String, String> tagLabels = new LinkedHashMap<>();
    /** every channel the app can play: id -> channel with "kind" (live, 247, xxx, team, event) */
    final Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
    /** live category id -> channel ids, with "region", "name" */
    final Map<String, Map<String, Object>> liveCategories = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> fastCategories = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> adultCategories = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> events = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> adultTitles = new LinkedHashMap<>();

    Data(File dir) {
        this.dir = dir;
        catalog = load("catalog.json");
        live = load("live.json");
        adult = load("adult.json");
        service = load("service.json");
        for (Object o : list(catalog.get("people"))) people.put(num(map(o), "id", 0), map(o));
        for (Object o : list(catalog.get("tags"))) tagLabels.put(str(map(o), "tag"), str(map(o), "label"));
        for (Object o : list(catalog.get("movies"))) movies.put(num(map(o), "id", 0), map(o));
        for (Object o : list(catalog.get("series"))) {
            Map<String, Object> s = map(o);
            long sid = num(s, "id", 0);
            series.put(sid, s);
            for (Object so : list(s.get("seasons"))) {
                long sn = num(map(so), "season", 1);
                for (Object eo : list(map(so).get("episodes"))) {
                    Map<String, Object> e = new LinkedHashMap<>(map(eo));
                    long en = num(e, "ep", 1);
                    e.put("id", sid * 1000 + sn * 100 + en);
                    e.put("series", sid);
                    e.put("season", sn);
                    episodes.put(sid * 1000 + sn * 100 + en, e);
                }
            }
        }
        for (Object o : list(live.get("channels"))) {
            Map<String, Object> c = new LinkedHashMap<>(map(o));
            c.put("kind", "live");
            channels.put(str(c, "id"), c);
        }
        for (Object ro : list(live.get("regions"))) {
            Map<String, Object> r = map(ro);
            for (Object co : list(r.get("categories"))) {
                Map<String, Object> c = new LinkedHashMap<>(map(co));
                c.put("region", str(r, "id"));
                c.put("region_name", str(r, "name"));
                liveCategories.put(str(c, "id"), c);
                for (Object id : list(c.get("channels"))) {
                    Map<String, Object> ch = channels.get(str(id));
                    if (ch != null && !ch.containsKey("category")) ch.put("category", str(c, "id"));
                }
            }
        }
        for (Object ro : list(live.get("fast"))) {
            Map<String, Object> r = map(ro);
            for (Object co : list(r.get("categories"))) {
                Map<String, Object> c = new LinkedHashMap<>(map(co));
                c.put("region_name", str(r, "region"));
                List<Object> ids = new ArrayList<>();
                for (Object cho : list(c.get("channels"))) {
                    Map<String, Object> ch = new LinkedHashMap<>(map(cho));
                    ch.put("kind", "247");
                    ch.put("category", str(c, "id"));
                    channels.put(str(ch, "id"), ch);
                    ids.add(str(ch, "id"));
                }
                c.put("channels", ids);
                fastCategories.put(str(c, "id"), c);
            }
        }
        Map<String, Object> ad = map(live.get("adult"));
        for (Object co : list(ad.get("categories"))) {
            Map<String, Object> c = new LinkedHashMap<>(map(co));
            c.put("region_name", str(ad, "region"));
            List<Object> ids = new ArrayList<>();
            for (Object cho : list(c.get("channels"))) {
                Map<String, Object> ch = new LinkedHashMap<>(map(cho));
                ch.put("kind", "xxx");
                ch.put("category", str(c, "id"));
                channels.put(str(ch, "id"), ch);
                ids.add(str(ch, "id"));
            }
            c.put("channels", ids);
            adultCategories.put(str(c, "id"), c);
        }
        for (Object o : list(live.get("team_channels"))) {
            Map<String, Object> ch = new LinkedHashMap<>(map(o));
            ch.put("kind", "team");
            ch.put("shows", List.of(str(ch, "team") + " Live", str(ch, "team") + " Classics", "Training Ground"));
            channels.put(str(ch, "id"), ch);
        }
        for (Object so : list(live.get("sports"))) {
            Map<String, Object> s = map(so);
            for (Object lo : list(s.get("leagues"))) {
                for (Object eo : list(map(lo).get("events"))) {
                    Map<String, Object> e = new LinkedHashMap<>(map(eo));
                    e.put("sport", str(s, "sport"));
                    e.put("league", str(map(lo), "name"));
                    events.put(str(e, "id"), e);
                }
            }
        }
        for (Object o : list(adult.get("titles"))) adultTitles.put(str(map(o), "id"), map(o));
    }

    private Map<String, Object> load(String name) {
        try {
            return map(Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + new File(dir, name), e);
        }
    }

    // ------------------------------------------------------------------ URL shapes
    static String moviePoster(long id) { return IMG + "/movies/posters_movies/card_movies_xhdpi/" + id + "_movie_poster_xhdpi.webp"; }
    static String movieBackdrop(long id) { return IMG + "/movies/backdrops_movies/hero_movies_xhdpi/" + id + "_movie_backdrop_hero_xhdpi.webp"; }
    static String seriesPoster(long id) { return IMG + "/series/posters_series/card_series_xhdpi/" + id + "_series_poster_xhdpi.webp"; }
    static String seriesBackdrop(long id) { return IMG + "/series/backdrops_series/hero_series_xhdpi/" + id + "_series_backdrop_hero_xhdpi.webp"; }
    static String still(long sid, long s, long e) { return IMG + "/series/stills_episodes/rail_episodes_xhdpi/" + sid + "_S" + s + "_E" + e + "_still_xhdpi.webp"; }
    static String personImage(long id) { return IMG + "/people/people_thumbnail_xhdpi/" + id + "_people_thumbnail_xhdpi.webp"; }
    static String logo(String id) { return IMG + "/logos/logos_square_xhdpi_96/osp1-" + id + "_square_xhdpi_96.webp"; }
    static String heroImage(long id) { return CDN + "/wp-content/cms-images/promotions/hero_ads/" + id + "_hero_xhdpi.png"; }
    static String adultImage(String id) { return IMG + "/x/thumbs/" + id + "_thumb.webp"; }

    static String movieDetailUrl(long id) { return RAILS + RAILS_HASH + "/U8X4TpgboF/" + id + ".json"; }
    static String seriesDetailUrl(long id) { return RAILS + RAILS_HASH + "/7PqX2sNwKd/" + id + ".json"; }
    static String personUrl(long id) { return CDN + "/v10/people/" + id + ".json"; }
    static String railChunkUrl(String key, int chunk) { return RAILS + RAILS_HASH + "/rails/" + key + "_" + chunk + ".json"; }
    static String crewUrl(String kind, long id) { return RAILS + RAILS_HASH + "/crew/" + kind + id + ".json"; }

    static String moviePlay(long id) { return STREAM + "/2/movie/" + id + ".mp4"; }
    static String movieHls(long id) { return STREAM + "/hls/movie/" + id + "/index.m3u8"; }
    static String episodePlay(long id) { return STREAM + "/3/series/" + id + ".mp4"; }
    static String episodeHls(long id) { return STREAM + "/hls/episode/" + id + "/index.m3u8"; }
    static String adultPlay(String id) { return STREAM + "/5/xxx/" + id + ".mp4"; }
    static String liveHls(String id) { return STREAM + "/livehls/" + id + "/index.m3u8"; }
    static String liveTs(String id) { return STREAM + "/10/live/" + id + ".ts"; }
    static String epgUrl(String id) { return EPG + "/" + id + ".json"; }
    static String epgNowNextUrl(String id) { return EPG + "/" + id + "/now_next.json"; }

    // ------------------------------------------------------------------ helpers
    String personName(Object id) {
        Map<String, Object> p = people.get(id instanceof Number ? ((Number) id).longValue() : -1L);
        return p == null ? null : str(p, "name");
    }

    String names(Object ids) {
        List<String> n = new ArrayList<>();
        for (Object id : list(ids)) { String s = personName(id); if (s != null) n.add(s); }
        return String.join(", ", n);
    }

    List<String> nameList(Object ids) {
        List<String> n = new ArrayList<>();
        for (Object id : list(ids)) { String s = personName(id); if (s != null) n.add(s); }
        return n;
    }

    String genres(Map<String, Object> item) {
        List<String> g = new ArrayList<>();
        for (Object t : list(item.get("tags"))) g.add(tagLabels.getOrDefault(str(t), str(t)));
        return String.join(", ", g);
    }

    static String minutes(long sec) {
        long m = sec / 60;
        return m >= 60 ? (m / 60) + "h " + (m % 60) + "m" : m + "m";
    }

    static boolean matches(String text, String q) {
        return text != null && q != null && text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    int episodeCount(Map<String, Object> s) {
        int n = 0;
        for (Object so : list(s.get("seasons"))) n += list(map(so).get("episodes")).size();
        return n;
    }
}
