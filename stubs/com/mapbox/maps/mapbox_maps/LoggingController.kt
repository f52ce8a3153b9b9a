// Stand-in for the map plugin's logging controller: writes to android.util.Log.
package com.mapbox.maps.mapbox_maps

import android.util.Log
import com.mapbox.common.LoggingLevel

object LoggingController {
    fun a(level: LoggingLevel, message: String) = Log.println(level.priority, "Mapbox", message)
}
