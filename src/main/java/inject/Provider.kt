/*
 * Supplies a value on demand through one get method.
 */
package inject

fun interface Provider<T> {
    fun get(): T
}
