// Stand-in for the map renderer's EGL core: tells listeners of setup errors.
package com.mapbox.maps.renderer.egl

import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import java.util.LinkedList

object EGLCore {
    fun a(listeners: HashSet<Any?>, error: RendererError) =
        listeners.forEach { (it as RendererSetupErrorListener).onError(error) }

    fun b(errors: LinkedList<Any?>, listener: RendererSetupErrorListener) =
        errors.forEach { listener.onError(it as RendererError) }
}
