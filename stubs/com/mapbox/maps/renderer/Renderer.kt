// Stand-in for the map renderer's error types.
package com.mapbox.maps.renderer

enum class RendererError { NO_DISPLAY, NO_CONTEXT }

fun interface RendererSetupErrorListener {
    fun onError(error: RendererError)
}
