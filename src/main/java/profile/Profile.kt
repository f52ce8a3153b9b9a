/*
 * Runs profile work by opcode: 0 writes the package name into profile-installed in the files
 * directory, replacing any content, and needs a non-null context; AsyncHandlers builds Handlers
 * whose messages skip sync barriers.
 */
package profile

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

object AsyncHandlers {
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}

/**
 * Runs one of several profile actions, selected by [opcode], with [context].
 */
class ProfileTask(val context: Context?, val opcode: Int) : Runnable {

    override fun run() {
        when (opcode) {
            // Installs the profile marker: a file that names the package.
            0 -> File(context!!.filesDir, "profile-installed").writeText(context.packageName)
        }
    }
}
