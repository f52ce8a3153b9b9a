/*
 * Holds late-bound provider state: DeferredProvider starts on EMPTY_PROVIDER, which yields null,
 * and ProviderList gathers values or, while values is null, queues providers in pending.
 */
package components

import inject.Provider

/** A provider whose delegate is given later, once; [handler] is told when it is. */
class DeferredProvider(var handler: Handler?) {
    var delegate: Provider<Any?>? = EMPTY_PROVIDER

    fun interface Handler {
        fun handle(provider: Provider<Any?>?)
    }

    companion object {
        val EMPTY_PROVIDER = Provider<Any?> { null }
    }
}

/** Values from providers; providers are queued in [pending] while [values] is null. */
class ProviderList(val values: MutableList<Any?>?) {
    val pending = ArrayList<Provider<Any?>>()
}
