/*
 * Kinds of camera-session failure, each mapped to its own error message.
 */
package com.ixremex.barcodescanner

enum class CameraFailure {
    NO_BACK_CAMERA,
    BIND,
    ANALYSIS,
}
