/*
 * Receives lifecycle state changes through one callback method.
 */
package lifecycle

import com.mapbox.common.LifecycleState

fun interface LifecycleObserver {
    fun onLifecycleStateChanged(state: LifecycleState)
}
