/*
 * Runs the supplied suspend loader on every call and returns its Result.
 */
package com.drareza.data.repository

class CoalescedCatalogLoad(
    private val loader: suspend () -> Result<Any?>
) {
    suspend operator fun invoke(): Result<Any?> = loader()
}
