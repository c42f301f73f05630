package app.state

// kind 0 collects the saved values of all dirty entries into a copy of the base map
// (null when nothing is left); any other kind returns the value unchanged.
class MapMerge(val kind: Int) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            // p1 is ignored. The base map is copied, so it stays untouched, and entries that are
            // not dirty keep their base values.
            val state = p2 as MapState
            val map = state.base.toMutableMap()
            for (entry in state.entries.values) {
                if (entry.dirty) {
                    val tree = entry.source.save()
                    val key = entry.key
                    // An empty save drops the key. For example, base {a, b} with dirty entry b
                    // saving empty gives {a}.
                    if (tree.isEmpty()) {
                        map.remove(key)
                    } else {
                        map[key] = tree
                    }
                }
            }
            if (map.isEmpty()) null else map
        }
        else -> {
            p2
        }
    }

    companion object {
        val saveStates: MapMerge = MapMerge(0)
        val passThrough: MapMerge = MapMerge(1)
    }
}
