/*
 * Bundles a thread priority with an optional StrictMode policy, and a future completed through set
 * or setException.
 */
package executors

import android.os.StrictMode
import java.util.concurrent.CompletableFuture

class ThreadConfig(val threadPriority: Int, val threadPolicy: StrictMode.ThreadPolicy?)

class SettableTask : CompletableFuture<Any?>() {
    fun set(value: Any?) = complete(value)

    fun setException(e: Throwable) = completeExceptionally(e)
}
