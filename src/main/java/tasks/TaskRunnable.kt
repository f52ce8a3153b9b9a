/*
 * Runs background work by opcode; only 18 acts, and it needs a UserMetadata receiver.
 */
package tasks

import crashlytics.UserMetadata

/**
 * Runs one of several background tasks, selected by [opcode], on [receiver].
 */
class TaskRunnable(val receiver: Any?, val opcode: Int) : Runnable {

    override fun run() {
        when (opcode) {
            18 -> {
                // Writes a marked user ID once and clears the mark; a null ID is written as empty.
                val metadata = receiver as UserMetadata
                val userId = metadata.userId.reference
                // Fails when the mark is already clear or the ID was replaced after being read;
                // then nothing is written, so each marked ID is written at most once.
                if (metadata.userId.compareAndSet(userId, userId, true, false)) {
                    metadata.file.writeText(userId ?: "")
                }
            }
        }
    }
}
