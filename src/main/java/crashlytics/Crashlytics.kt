/*
 * Models crash-report state: CrashlyticsCore keeps internal keys and flags in plain maps and
 * appends a Report for each handled exception, CrashlyticsController reaches the core and carries
 * the on-demand counters, and UserMetadata pairs a user-ID file with the workers that write it.
 */
package crashlytics

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicMarkableReference
import workers.Workers

class OnDemandCounter {
    val recordedCount = AtomicInteger()
    val droppedCount = AtomicInteger()
}

class CrashlyticsController(val core: CrashlyticsCore) {
    val onDemandCounter = OnDemandCounter()
}

/** The user's metadata; the mark on [userId] means it is not yet written to [file]. */
class UserMetadata(val file: File, val workers: Workers) {
    val userId = AtomicMarkableReference<String?>(null, false)
}

class Report(val threadName: String, val error: Throwable?, val onDemand: Boolean, val keys: Map<String, String?>)

class CrashlyticsCore(val userMetadata: UserMetadata) {
    val internalKeys = HashMap<String, String?>()
    /**
     * Keys may be null; a repeated key replaces its earlier value.
     */
    val flags = HashMap<String?, Boolean>()
    val reports = ArrayList<Report>()

    var settingsProvider: Any? = null

    fun setInternalKey(key: String, value: String?) {
        internalKeys[key] = value
    }

    fun putFlag(key: String?, value: Boolean) {
        flags[key] = value
    }

    fun handleUncaughtException(settings: Any, thread: Thread, error: Throwable?, onDemand: Boolean) {
        // Copies internalKeys, so a later setInternalKey leaves this report's keys unchanged.
        reports.add(Report(thread.name, error, onDemand, HashMap(internalKeys)))
    }
}
