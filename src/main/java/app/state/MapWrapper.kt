package app.state

// kind 0 wraps a restored map into a MapState; any other kind returns the value unchanged.
class MapWrapper(val kind: Int) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val map = o as Map<Any?, Any?>
            MapState(map)
        }
        else -> o
    }

    companion object {
        val restoreStates: MapWrapper = MapWrapper(0)
        val passThrough: MapWrapper = MapWrapper(1)
    }
}
