/*
 * Closes the camera session when the Compose effect that returned this result is disposed.
 */
package com.ixremex.barcodescanner

import androidx.compose.runtime.DisposableEffectResult

private class CameraSessionDisposable(
    private val session: CameraSession,
) : DisposableEffectResult {
    override fun dispose() {
        session.close()
    }
}
