/*
 * Describes deliveries: DeliveryContext is an immutable backend name and priority that
 * withPriority copies, and DeliveryRuntime is one runtime, created lazily under lazy's default
 * lock, that owns one Uploader.
 */
package transport

import transport.backend.Uploader

enum class Priority { DEFAULT, HIGHEST }

data class DeliveryContext(val backendName: String, val priority: Priority = Priority.DEFAULT) {
    fun withPriority(priority: Priority) = copy(priority = priority)
}

class DeliveryRuntime private constructor() {
    val uploader = Uploader()

    companion object {
        private val runtime by lazy { DeliveryRuntime() }

        fun getInstance() = runtime
    }
}
