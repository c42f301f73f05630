/*
 * Error variant of UpdateState that carries a user-facing message.
 */
package app.progress

import app.update2.UpdateState

data class UpdateError(val message: String) : UpdateState() {
    override fun toString(): String = "Error(message=$message)"
}
