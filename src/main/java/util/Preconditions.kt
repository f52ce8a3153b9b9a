/*
 * Guards against null with a bare NullPointerException; the contract lets callers smart-cast the
 * checked argument once the call returns.
 */
package util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object Preconditions {
    /** Returns [reference], or throws NullPointerException when it is null. */
    @OptIn(ExperimentalContracts::class)
    fun <T> checkNotNull(reference: T?): T {
        contract { returns() implies (reference != null) }
        if (reference == null) {
            throw NullPointerException()
        }
        return reference
    }
}
