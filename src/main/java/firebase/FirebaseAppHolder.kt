/*
 * Keeps a process-wide name registry under the map's lock: constructing registers an app and
 * replaces any app of that name, delete unregisters it, and getInstance throws when the name is
 * absent.
 */
package firebase

/** An app, registered under its [name] when created. */
class FirebaseAppHolder(val name: String) {
    init {
        synchronized(apps) { apps[name] = this }
    }

    fun delete() {
        synchronized(apps) { apps.remove(name) }
    }

    companion object {
        private val apps = HashMap<String?, FirebaseAppHolder>()

        fun getInstance(name: String?): FirebaseAppHolder =
            synchronized(apps) { apps[name] } ?: throw IllegalStateException("No app named $name")
    }
}
