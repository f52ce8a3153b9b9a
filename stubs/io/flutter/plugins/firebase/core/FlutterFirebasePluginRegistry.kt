// Stand-in for the Flutter Firebase core plugin's registry.
package io.flutter.plugins.firebase.core

import completion.Completion
import firebase.FirebaseAppHolder

object FlutterFirebasePluginRegistry {
    fun b(app: FirebaseAppHolder, completion: Completion<Any?>) = completion.setResult(app.name)
}
