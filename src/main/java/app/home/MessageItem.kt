/*
 * Holds one message's id, optional sender, subject and body.
 */
package app.home

internal data class MessageItem(@JvmField val id: String, val from: String?, val subject: String, val body: String)
