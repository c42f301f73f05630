package playtemplate

import app.remoteconfig.Candidate
import app.remoteconfig.OspType
import app.remoteconfig.PlayTemplateSelection
import app.remoteconfig.StreamFormat

/**
 * Orders a channel's play URL templates. A catalog channel offers up to eight: pu2/pu1 (the two
 * OSPs) and slot 2/slot 1, each as HLS and TS. Callers pass them in priority order (pu2 before pu1,
 * pu before slot, HLS before TS); blank ones are dropped and each kept template is tagged with the
 * source key it came from ("pu2_hls", "slot_1_ts", ...), which playback reports carry.
 */
object PlayTemplateBuilder {
    private val SOURCE_KEYS = listOf(
        "pu2_hls", "pu2_ts", "pu1_hls", "pu1_ts", "slot_2_hls", "slot_2_ts", "slot_1_hls", "slot_1_ts"
    )

    /** Non-blank templates in the order given, each with its source key; a repeated template is kept once. */
    fun orderedSelections(
        pu2Hls: String? = null,
        pu2Ts: String? = null,
        pu1Hls: String? = null,
        pu1Ts: String? = null,
        slot2Hls: String? = null,
        slot2Ts: String? = null,
        slot1Hls: String? = null,
        slot1Ts: String? = null,
    ): List<PlayTemplateSelection> =
        listOf(pu2Hls, pu2Ts, pu1Hls, pu1Ts, slot2Hls, slot2Ts, slot1Hls, slot1Ts)
            .mapIndexedNotNull { i, t ->
                t?.trim()?.takeIf { it.isNotEmpty() }?.let { PlayTemplateSelection(it, SOURCE_KEYS[i]) }
            }
            .distinctBy { it.template }

    fun buildTemplates(
        pu2Hls: String? = null,
        pu2Ts: String? = null,
        pu1Hls: String? = null,
        pu1Ts: String? = null,
        slot2Hls: String? = null,
        slot2Ts: String? = null,
        slot1Hls: String? = null,
        slot1Ts: String? = null,
    ): List<PlayTemplateSelection> =
        orderedSelections(pu2Hls, pu2Ts, pu1Hls, pu1Ts, slot2Hls, slot2Ts, slot1Hls, slot1Ts)

    fun fromPu(
        pu2Hls: String? = null,
        pu2Ts: String? = null,
        pu1Hls: String? = null,
        pu1Ts: String? = null,
        slot2Hls: String? = null,
        slot2Ts: String? = null,
        slot1Hls: String? = null,
        slot1Ts: String? = null,
    ): List<PlayTemplateSelection> =
        orderedSelections(pu2Hls, pu2Ts, pu1Hls, pu1Ts, slot2Hls, slot2Ts, slot1Hls, slot1Ts)

    /** The first usable template, or null when all are blank. */
    fun selectTemplate(
        pu2Hls: String? = null,
        pu2Ts: String? = null,
        pu1Hls: String? = null,
        pu1Ts: String? = null,
        slot2Hls: String? = null,
        slot2Ts: String? = null,
        slot1Hls: String? = null,
        slot1Ts: String? = null,
    ): PlayTemplateSelection? =
        orderedSelections(pu2Hls, pu2Ts, pu1Hls, pu1Ts, slot2Hls, slot2Ts, slot1Hls, slot1Ts).firstOrNull()

    fun primarySelection(
        pu2Hls: String? = null,
        pu2Ts: String? = null,
        pu1Hls: String? = null,
        pu1Ts: String? = null,
        slot2Hls: String? = null,
        slot2Ts: String? = null,
        slot1Hls: String? = null,
        slot1Ts: String? = null,
    ): PlayTemplateSelection? =
        selectTemplate(pu2Hls, pu2Ts, pu1Hls, pu1Ts, slot2Hls, slot2Ts, slot1Hls, slot1Ts)

    /**
     * The source key a bare template implies: its OSP placeholder ({osp1…}/{osp2…}) and its format
     * (HLS for .m3u8 or /livehls/, else TS); "catalog" plus the format when it names no OSP.
     */
    fun sourceKeyFor(template: String): String {
        val lower = template.lowercase()
        val format = if (lower.substringBefore('?').endsWith(".m3u8") || "/livehls/" in lower) "hls" else "ts"
        val osp = when {
            "{osp2" in lower || "{osp_2" in lower -> "pu2"
            "{osp1" in lower || "{osp_1" in lower -> "pu1"
            else -> "catalog"
        }
        return "${osp}_$format"
    }

    fun playSourceKeyFor(template: String): String = sourceKeyFor(template)

    /** A candidate for one slot template (null when the template is blank), tagged with its source key and OSP. */
    fun buildCandidate(template: String?, index: Int, format: StreamFormat, source: String): Candidate? {
        val t = template?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return Candidate(template = t, sourceKey = source, osp = OspType.of(t), format = format, slotNumber = index)
    }

    /** The first candidate built, in the order the caller lists them; null when none was. */
    fun firstCandidate(candidates: List<Candidate?>): Candidate? = candidates.firstOrNull { it != null }
}
