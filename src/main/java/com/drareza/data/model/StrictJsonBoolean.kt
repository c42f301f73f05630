/*
 * Marks a Boolean for StrictJsonBooleanAdapter; runtime retention lets Moshi see it.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class StrictJsonBoolean
