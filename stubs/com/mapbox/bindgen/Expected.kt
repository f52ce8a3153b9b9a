// Stand-in for the map SDK's bindings: a value or an error.
package com.mapbox.bindgen

class Expected<E, V>(val error: E?, val value: V?)
