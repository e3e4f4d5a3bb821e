package com.ixremex.barcodescanner

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels

/**
 * The single activity. The [HardwareScannerReceiver] is registered in
 * `onResume` and released in `onPause`, and forwards hardware scans to the
 * [ScannerViewModel].
 */
class MainActivity : ComponentActivity() {
    internal val scannerViewModel: ScannerViewModel by viewModels()

    private val hardwareScanner: HardwareScannerReceiver by lazy {
        HardwareScannerReceiver(scannerViewModel::acceptHardwareResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            BarcodeScannerTheme {
                BarcodeScannerScreen(scannerViewModel)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hardware scans are only received while the activity is resumed.
        hardwareScanner.register(this)
    }

    override fun onPause() {
        hardwareScanner.unregister(this)
        super.onPause()
    }
}
