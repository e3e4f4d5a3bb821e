/*
 * Wraps a suspending callback in an object that runs it each time the object is invoked.
 */
package com.ixremex.barcodescanner

import kotlinx.coroutines.CoroutineScope

class LatestResultCopy(private val onCopied: suspend () -> Unit) {
    /**
     * onCopied runs in the caller's coroutine; invoke suspends until it returns.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        onCopied()
    }
}
