// Stand-in for the map SDK's common module: lifecycle, battery, movement and logging types.
package com.mapbox.common

import android.util.Log
import com.mapbox.bindgen.Expected
import lifecycle.LifecycleObserver

enum class LifecycleState { FOREGROUND, BACKGROUND }

enum class LoggingLevel(val priority: Int) { DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR) }

class MovementInfo(val mode: String)

fun interface BatteryMonitorObserver {
    fun onBatteryUpdate(result: Expected<Any?, Any?>)
}

fun interface MovementModeObserver {
    fun onMovementModeChanged(info: MovementInfo)
}

object LifecycleMonitorAndroid {
    // The entry's key is the observer.
    fun b(entry: Map.Entry<*, *>, state: LifecycleState) =
        (entry.key as LifecycleObserver).onLifecycleStateChanged(state)
}

object LifecycleUtils {
    fun c(observer: LifecycleObserver, state: LifecycleState) = observer.onLifecycleStateChanged(state)
}
