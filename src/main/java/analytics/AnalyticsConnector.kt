/*
 * Keeps one process-wide connector, null until set, whose SDK wraps an untyped delegate.
 */
package analytics

/** Connects analytics to the measurement service that [sdk] delegates to. */
class AnalyticsConnector(val sdk: Sdk) {
    class Sdk(val delegate: Any)

    companion object {
        // Set by the connector's owner.
        var instance: AnalyticsConnector? = null
    }
}
