package core

object CorePlugin {
    // The plugin's settings for each app, by app name.
    val appSettings = HashMap<String, Any?>()
}
