/*
 * Wraps one change event that carries an enabled boolean.
 */
package events

class Flag(val change: Change) {
    class Change(val enabled: Boolean)
}
