/*
 * Runs background tasks one at a time, in submission order, on one thread.
 */
package workers

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Workers {
    val background: ExecutorService = Executors.newSingleThreadExecutor()
}
