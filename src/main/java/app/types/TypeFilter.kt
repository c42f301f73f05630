/*
 * Single-argument predicate that is true exactly when the type's typeKey is an ErrorType.
 */
package app.types

import app.captured.ErrorType
import app.typesystem.UnwrappedType
import kotlin.jvm.internal.Lambda

object TypeFilter : Lambda<Boolean>(1), (UnwrappedType) -> Boolean {
    override fun invoke(type: UnwrappedType): Boolean {
        return type.typeKey() is ErrorType
    }
}
