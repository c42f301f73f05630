/*
 * Reads any JSON value as a Boolean that is true only for JSON true; false, null, the string
 * "true" and numbers all become false, and writing emits the plain boolean.
 */
package com.drareza.data.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

object StrictJsonBooleanAdapter {
  @FromJson
  @StrictJsonBoolean
  fun fromJson(value: Any?): Boolean = value == true

  @ToJson
  fun toJson(@StrictJsonBoolean value: Boolean): Boolean = value
}
