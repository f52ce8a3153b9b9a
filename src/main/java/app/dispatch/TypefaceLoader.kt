/*
 * Delivers a retrieved typeface, possibly null, through one callback method.
 */
package app.dispatch

import android.graphics.Typeface

fun interface TypefaceLoader {
    fun onTypefaceRetrieved(typeface: Typeface?)
}
