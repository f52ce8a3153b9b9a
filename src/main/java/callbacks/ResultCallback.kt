/*
 * Routes a result by opcode: only 2 acts, logging a failure's throwable under the
 * JavaScriptChannel tag, and other opcodes drop the result.
 */
package callbacks

import android.util.Log

/**
 * Takes a channel's result with one of several actions, selected by [opcode].
 */
class ResultCallback(val opcode: Int) {

    fun onResult(result: Result<Any?>) {
        when (opcode) {
            // postMessage: a failure is logged, a success taken quietly.
            2 -> result.exceptionOrNull()?.let { Log.e("JavaScriptChannel", "postMessage failed", it) }
        }
    }
}
