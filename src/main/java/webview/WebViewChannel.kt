/*
 * Reaches a channel's messenger and codec through its api's registrar, where the codec is private
 * and read through codec().
 */
package webview

import messaging.MessageCodec
import messaging.Messenger

/** A JavaScript channel of a web view, posting through its [api]'s registrar. */
class WebViewChannel(val api: Api) {
    class Api(val registrar: Registrar)

    /** Holds the messenger and codec that the Flutter host hands in. */
    class Registrar(val messenger: Messenger, private val codec: MessageCodec) {
        fun codec() = codec
    }
}
