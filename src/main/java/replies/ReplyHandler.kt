/*
 * Turns a raw channel reply into a Result for its ResultCallback; only opcode 24 acts, and other
 * opcodes drop the reply.
 */
package replies

import callbacks.ResultCallback
import messaging.Messenger

/**
 * Handles a channel's reply with one of several actions, selected by [opcode], for [callback].
 */
class ReplyHandler(val callback: ResultCallback, val opcode: Int) : Messenger.Reply {

    override fun reply(reply: Any?) {
        when (opcode) {
            // A null reply is a channel error; a list of more than one element, an error.
            24 -> callback.onResult(
                when {
                    reply == null -> Result.failure(IllegalStateException("channel-error"))
                    // Example: ["bad", "no page", null] fails with "bad: no page", while a
                    // one-element [null] succeeds as that list.
                    reply is List<*> && reply.size > 1 ->
                        Result.failure(IllegalStateException("${reply[0]}: ${reply[1]}"))
                    else -> Result.success(reply)
                },
            )
        }
    }
}
