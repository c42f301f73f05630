package app.content

import K.Z0_2
import d0.O_2

/**
 * Graphics layer scale lambda; every mode applies the state value to both axes.
 */
class GraphicsLayerScale(
    private val scale: Z0_2<*>,
    val mode: Int
) : (O_2) -> Unit {
    override fun invoke(layer: O_2) {
        // Both axes get the same value, so the scale stays uniform.
        layer.f((scale.value as Number).toFloat())
        layer.g((scale.value as Number).toFloat())
    }
}
