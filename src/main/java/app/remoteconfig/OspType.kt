package app.remoteconfig

/** The OSP (operator) a play template names through its placeholder: {osp1…}/{osp_1…}, {osp2…}/{osp_2…}, or none. */
enum class OspType {
    OSP1,
    OSP2,
    NONE;

    companion object {
        fun of(template: String): OspType {
            val lower = template.lowercase()
            return when {
                "{osp2" in lower || "{osp_2" in lower -> OSP2
                "{osp1" in lower || "{osp_1" in lower -> OSP1
                else -> NONE
            }
        }
    }
}
