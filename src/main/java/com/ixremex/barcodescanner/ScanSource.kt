/*
 * Lists the four origins a scan record can be tagged with.
 */
package com.ixremex.barcodescanner

enum class ScanSource { CAMERA, MANUAL, HARDWARE, GOOGLE }
