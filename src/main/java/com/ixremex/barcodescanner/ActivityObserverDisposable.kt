/*
 * Unregisters a lifecycle observer from the activity when the Compose effect that returned this
 * result is disposed, so events stop reaching it.
 */
package com.ixremex.barcodescanner

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

private class ActivityObserverDisposable(
    private val activity: ComponentActivity,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        activity.lifecycle.removeObserver(observer)
    }
}
