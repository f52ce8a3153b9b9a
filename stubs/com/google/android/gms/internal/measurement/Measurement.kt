// Stand-in for the measurement service: holds whether measurement is enabled.
package com.google.android.gms.internal.measurement

class p0_2 {
    var enabled = false

    fun b(task: k0_2) = task.run()
}

// Sets the measurement's enabled flag.
class k0_2(val measurement: p0_2, val enabled: Boolean) : Runnable {
    override fun run() {
        measurement.enabled = enabled
    }
}
