/*
 * Decides when update groups run: a group's active feature carries a handle whose source reports
 * activity, and ItemRegistry.refresh moves an active group from waiting to running and indexes it
 * by the feature's key.
 */
package updates

fun interface UpdateSource {
    fun isActive(): Boolean
}

class UpdateFeature(val startAction: Runnable, val handle: Handle?, private val key: Any?) {
    fun key(): Any? = key

    class Handle(val source: UpdateSource)
}

class UpdateGroup(val onUpdate: Runnable) {
    var activeFeature: UpdateFeature? = null
}

/** Tracks which groups are running and which are waiting for an active source. */
class ItemRegistry {
    val runningGroups = HashSet<UpdateGroup>()
    val waitingGroups = HashSet<UpdateGroup>()
    val groupsByKey = HashMap<Any?, UpdateGroup>()

    // A group starts once its active feature's source is active.
    fun refresh(group: UpdateGroup) {
        val feature = group.activeFeature ?: return
        // A missing handle or source counts as inactive and leaves the group where it is.
        if (feature.handle?.source?.isActive() == true) {
            waitingGroups.remove(group)
            runningGroups.add(group)
            groupsByKey[feature.key()] = group
        }
    }
}
