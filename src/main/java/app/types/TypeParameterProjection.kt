/*
 * Pairs a type parameter descriptor with its in and out projection types.
 */
package app.types

import app.descriptors.TypeParameterDescriptor
import app.typesystem.KotlinType

class TypeParameterProjection(
    val typeParameter: TypeParameterDescriptor,
    val inProjection: KotlinType,
    val outProjection: KotlinType,
)
