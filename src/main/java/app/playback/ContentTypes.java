/*
 * Defines the allowed content_type values as a SQL CHECK clause, together with the set of live
 * types. The clause accepts seven types. It requires pos_ms and dur_ms to be NULL for linear,
 * fast_tv, fast_sport and vod_tv rows, while vod_movie, vod_episode and event rows may carry them.
 */
package app.playback;

import java.util.Set;


public abstract class ContentTypes {
    public static final String CONTENT_TYPE_CHECK;
    public static final Set LIVE_TYPES;

    static {
        Set.of(new String[]{"vod_movie", "vod_tv", "linear", "fast_tv", "fast_sport", "event"});
        Set.of(new String[]{"vod_movie", "vod_tv", "vod_episode", "linear", "fast_tv", "fast_sport", "event"});
        LIVE_TYPES = Set.of(new String[]{"linear", "fast_tv", "fast_sport"});
        CONTENT_TYPE_CHECK = "CHECK (\n    content_type IN ('vod_movie','vod_episode','vod_tv','linear','fast_tv','fast_sport','event')\n    AND (\n        (content_type IN ('linear','fast_tv','fast_sport','vod_tv') AND pos_ms IS NULL AND dur_ms IS NULL)\n        OR (content_type IN ('vod_movie','vod_episode','event'))\n    )\n)";
    }
}
