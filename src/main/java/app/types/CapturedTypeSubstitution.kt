/*
 * Substitutes only ErrorType keys and returns their projection. A star projection is instead
 * rebuilt as TypeProjectionImpl(3, its type). Every other key gives null.
 */
package app.types

import app.captured.ErrorType
import app.typesystem.TypeKey
import app.typesystem.TypeProjection
import app.typesystem.TypeProjectionImpl
import app.typesystem.TypeSubstitution

class CapturedTypeSubstitution : TypeSubstitution() {
    override fun substitute(key: TypeKey): TypeProjection? {
        return when (key) {
            is ErrorType -> if (key.projection().isStarProjection()) {
                TypeProjectionImpl(3, key.projection().type())
            } else {
                key.projection()
            }

            else -> return null
        }
    }
}
