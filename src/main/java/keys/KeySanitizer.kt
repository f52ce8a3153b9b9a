/*
 * Trims before cutting, so sanitize(3, " abcd ") gives "abc", not " ab".
 */
package keys

object KeySanitizer {
    /** Trims [value] and cuts it to [maxLength] characters; null stays null. */
    fun sanitize(maxLength: Int, value: String?): String? = value?.trim()?.take(maxLength)
}
