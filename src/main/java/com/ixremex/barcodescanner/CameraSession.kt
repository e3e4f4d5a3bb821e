/*
 * Runs a back-camera CameraX session that shows a live preview and passes frames to an ML Kit
 * scanner set to read every format. start() waits for the camera provider on the main thread, then
 * binds the preview and the analyzer to the lifecycle owner in one call. analyze() lets only one
 * frame at a time reach the scanner and reports the first result with a non-blank raw value
 * through onBarcode. Failures, and a null after a successful bind, reach onFailure on the main
 * thread, and after close() neither callback fires.
 */
package com.ixremex.barcodescanner

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class CameraSession(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val previewView: PreviewView,
    private val onBarcode: (String, Int) -> Unit,
    private val onFailure: (CameraFailure?) -> Unit,
) : AutoCloseable {
    /**
     * Set only once the back camera is found, so close() unbinds nothing when binding never
     * started.
     */
    private var provider: ProcessCameraProvider? = null
    private val disposed = AtomicBoolean(false)
    /**
     * True while one frame is with the scanner; every exit path of analyze clears it.
     */
    private val processing = AtomicBoolean(false)
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    private val mainExecutor = ContextCompat.getMainExecutor(context)
    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
            .build(),
    )

    // One preview + one analyzer for the whole session, bound together in a
    // single `bindToLifecycle`.
    private val preview = Preview.Builder().build()
    private val analysis = ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build()

    fun start() {
        analysis.setAnalyzer(analysisExecutor, ::analyze)
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            // close() ran before the provider was ready, so nothing is bound.
            if (disposed.get()) return@addListener
            try {
                val boundProvider = future.get()
                if (!boundProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                    reportFailure(CameraFailure.NO_BACK_CAMERA)
                    return@addListener
                }

                provider = boundProvider
                preview.setSurfaceProvider(previewView.surfaceProvider)
                boundProvider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    analysis,
                )
                // A null report lets the callback clear a failure shown earlier.
                reportFailure(null)
            } catch (_: Exception) {
                // Any exception from future.get or bindToLifecycle ends here.
                reportFailure(CameraFailure.BIND)
            }
        }, mainExecutor)
    }

    private fun analyze(imageProxy: ImageProxy) {
        // Drop frames while: already disposed, another frame is still in-flight,
        // or there is no backing image.
        if (disposed.get() || !processing.compareAndSet(false, true)) {
            // Closing at once hands the frame back so the camera can deliver the next one.
            imageProxy.close()
            return
        }
        val mediaImage = imageProxy.image
        if (mediaImage == null) {
            processing.set(false)
            imageProxy.close()
            return
        }

        // The rotation lets the scanner read the frame in its upright orientation.
        val inputImage = try {
            InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
        } catch (_: RuntimeException) {
            processing.set(false)
            imageProxy.close()
            reportFailure(CameraFailure.ANALYSIS)
            return
        }

        try {
            // Play services Task listeners added without an executor run on the main thread, so
            // onBarcode and the cleanup below run there.
            scanner.process(inputImage).addOnSuccessListener { barcodes ->
                if (disposed.get()) return@addOnSuccessListener
                // For raw values [null, "  ", "ABC"] only "ABC" is reported; a frame with no
                // usable value reports nothing.
                val first = barcodes.firstOrNull { !it.rawValue.isNullOrBlank() } ?: return@addOnSuccessListener
                onBarcode(first.rawValue.orEmpty(), first.format)
            }
                .addOnFailureListener {
                    if (!disposed.get()) reportFailure(CameraFailure.ANALYSIS)
                }
                .addOnCompleteListener {
                    // Close exactly once, on every branch — the analyzer is held
                    // for the whole session, so a leaked frame freezes it.
                    imageProxy.close()
                    processing.set(false)
                }
        } catch (_: RuntimeException) {
            // process threw before any listener was attached, so the cleanup happens here instead.
            imageProxy.close()
            processing.set(false)
            reportFailure(CameraFailure.ANALYSIS)
        }
    }

    private fun reportFailure(failure: CameraFailure?) {
        // disposed is read when the task runs, so a failure queued just before close() is dropped.
        mainExecutor.execute {
            if (!disposed.get()) {
                onFailure(failure)
            }
        }
    }

    override fun close() {
        // Idempotent.
        if (!disposed.compareAndSet(false, true)) return

        // The analyzer is cleared first so no new frame arrives, then only this session's two use
        // cases are unbound.
        analysis.clearAnalyzer()
        provider?.unbind(preview, analysis)
        scanner.close()
        analysisExecutor.shutdown()
    }
}
