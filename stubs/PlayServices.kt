// Stand-in for Play services, a host service that can't run here: Robolectric shadows that answer
// whether Play services is available (not, unless a test says so) and, for GmsBarcodeScanning, a
// code scanner client whose scan stays open until a test answers it with a value and format, a
// cancel or a failure. A test names them in its @Config, with their packages as instrumented ones.
package com.ixremex.barcodescanner.stubs

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(GoogleApiAvailability::class)
class PlayServicesAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = availability

    companion object {
        var availability = ConnectionResult.SERVICE_MISSING

        @JvmStatic
        @Resetter
        fun reset() {
            availability = ConnectionResult.SERVICE_MISSING
        }
    }
}

@Implements(GmsBarcodeScanning::class)
class PlayServicesCodeScanner {
    companion object {
        private var cancellation = CancellationTokenSource()
        private var scan: TaskCompletionSource<Barcode>? = null

        @JvmStatic
        @Implementation
        fun getClient(context: Context, options: GmsBarcodeScannerOptions): GmsBarcodeScanner = object : GmsBarcodeScanner {
            override fun startScan(): Task<Barcode> {
                cancellation = CancellationTokenSource()
                return TaskCompletionSource<Barcode>(cancellation.token).also { scan = it }.task
            }

            override fun getOptionalFeatures(): Array<Feature> = emptyArray()
        }

        /** Ends the open scan with a code, as the scanner's screen would. */
        fun answer(value: String, format: Int) {
            val source = Proxy.newProxyInstance(BarcodeSource::class.java.classLoader, arrayOf(BarcodeSource::class.java)) { _, method, _ ->
                when (method.name) {
                    "getRawValue", "getDisplayValue" -> value
                    "getFormat" -> format
                    "getValueType" -> Barcode.TYPE_UNKNOWN
                    else -> null
                }
            } as BarcodeSource
            scan!!.setResult(Barcode(source))
        }

        fun cancel() = cancellation.cancel()

        fun fail(error: Exception) = scan!!.setException(error)
    }
}
