/*
 * Which input panel the main screen shows: live camera or typed entry.
 */
package com.ixremex.barcodescanner

internal enum class InputMode {
    CAMERA,
    MANUAL,
}
