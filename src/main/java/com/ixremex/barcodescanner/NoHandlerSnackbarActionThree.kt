package com.ixremex.barcodescanner

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

private class NoHandlerSnackbarActionThree(
    private val snackbarHostState: SnackbarHostState,
    private val noHandlerMessage: String,
) {
    /**
     * Suspends until the snackbar is dismissed or its action is performed.
     */
    suspend operator fun CoroutineScope.invoke() {
        snackbarHostState.showSnackbar(noHandlerMessage)
    }
}
