/*
 * Wraps CompletableFuture completion; each setter returns whether this call completed the future.
 */
package completion

import java.util.concurrent.CompletableFuture

class Completion<T> : CompletableFuture<T>() {
    fun setResult(result: T) = complete(result)

    fun setException(e: Throwable) = completeExceptionally(e)
}
