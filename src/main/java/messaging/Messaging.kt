/*
 * MessageChannel encodes each message with its codec and hands the encoded bytes, its name and the
 * optional reply to the messenger, so a reply arrives only if the messenger calls it.
 */
package messaging

import java.nio.ByteBuffer

/** The Flutter host's messenger. */
fun interface Messenger {
    fun send(channel: String, message: ByteBuffer?, reply: Reply?)

    fun interface Reply {
        fun reply(reply: Any?)
    }
}

/** The Flutter host's message codec. */
fun interface MessageCodec {
    fun encode(message: Any?): ByteBuffer?
}

class MessageChannel(
    val messenger: Messenger,
    val name: String,
    val codec: MessageCodec,
    val taskQueue: Any?,
) {
    fun send(message: Any?, reply: Messenger.Reply?) {
        messenger.send(name, codec.encode(message), reply)
    }
}
