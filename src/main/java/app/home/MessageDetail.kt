/*
 * A MessageEffect holding one message id; two instances are equal, hash alike and print alike
 * exactly when their ids match.
 */
package app.home

class MessageDetail(val messageId: String) : MessageEffect() {
    override fun toString() = "Detail(messageId=$messageId)"

    override fun hashCode() = messageId.hashCode()

    override fun equals(other: Any?) =
        if (this === other) true else (other is MessageDetail && messageId == other.messageId)
}
