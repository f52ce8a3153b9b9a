// Stand-in for the map SDK's battery monitor.
package com.mapbox.common.battery

import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver

object AndroidBatteryMonitor {
    fun a(observer: BatteryMonitorObserver, result: Expected<Any?, Any?>) = observer.onBatteryUpdate(result)
}
