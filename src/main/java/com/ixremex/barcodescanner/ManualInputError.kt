/*
 * Lists why manual input can be rejected; blank input is the only defined case.
 */
package com.ixremex.barcodescanner

enum class ManualInputError { BLANK }
