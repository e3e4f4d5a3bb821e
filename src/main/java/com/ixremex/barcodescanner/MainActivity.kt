/*
 * Hosts the app's single Compose screen and routes every input source to ScannerViewModel.
 * BarcodeScannerScreen collects the model's state and composes, as one lazy list, either the
 * camera panel or the manual entry panel, an optional Play services scan button, the latest result
 * with its action and copy buttons, and the scan history. The camera panel handles the permission
 * and owns a CameraSession that lives only while its preview is composed, so switching modes,
 * pausing acceptance or running the Google scanner stops the camera. Pending web URLs open only
 * while the screen is resumed, and any failure to start an action's activity becomes a snackbar.
 */
package com.ixremex.barcodescanner

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.runtime.saveable.rememberSaveable
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * The single activity. The [HardwareScannerReceiver] is registered in
 * `onResume` and released in `onPause`, and forwards hardware scans to the
 * [ScannerViewModel].
 */
class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity, so the same model and the state it holds outlive configuration
     * changes and are shared with the receiver below.
     */
    internal val scannerViewModel: ScannerViewModel by viewModels()

    /**
     * Created on first use in onResume; the one instance is registered and unregistered each time,
     * which its registered flag depends on.
     */
    private val hardwareScanner: HardwareScannerReceiver by lazy {
        HardwareScannerReceiver(scannerViewModel::acceptHardwareResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars; the Scaffold's innerPadding, applied to the list,
        // keeps items clear of them.
        enableEdgeToEdge()
        setContent {
            BarcodeScannerTheme {
                // The activity-scoped model is passed down, so the whole screen reads from one
                // state source.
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
        // Unregistered before super.onPause, the reverse of onResume, so no broadcast is handled
        // once the activity starts pausing.
        hardwareScanner.unregister(this)
        super.onPause()
    }
}

@Composable
private fun BarcodeScannerTheme(content: @Composable () -> Unit) {
    // Follows the system dark-mode setting read during composition.
    val isDarkTheme = isSystemInDarkTheme()
    val colorScheme = if (isDarkTheme) {
        darkColorScheme(primary = Color(0xFFFFC857), secondary = Color(0xFF79C7C5), background = Color(0xFF09131C), surface = Color(0xFF111C26))
    } else {
        lightColorScheme(primary = Color(0xFF765500), secondary = Color(0xFF006A68), background = Color(0xFFEDF2F7), surface = Color(0xFFF7F9FC))
    }

    // Only the colors are replaced; typography and shapes stay at the Material defaults.
    MaterialTheme(colorScheme = colorScheme, content = content)
}

@Composable
private fun BarcodeScannerScreen(model: ScannerViewModel) {
    // The State object is kept as well as its value so GoogleScanItem can be given it; collection
    // pauses while the lifecycle is below STARTED.
    val stateHolder = model.state.collectAsStateWithLifecycle()
    val state by stateHolder
    // rememberSaveable keeps the chosen mode and the dialog flag across configuration changes.
    val modeState = rememberSaveable { mutableStateOf(InputMode.CAMERA) }
    var mode by modeState
    val showAboutState = rememberSaveable { mutableStateOf(false) }
    var showAbout by showAboutState
    val snackbarHostState = remember { SnackbarHostState() }
    // Strings are read during composition because the snackbar coroutines and click lambdas that
    // use them cannot call stringResource.
    val copiedMessage = stringResource(R.string.copied_feedback)
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The lifecycle state is a key of the URL effect below, so a move to RESUMED reruns it.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val actionUnavailableMessage = stringResource(R.string.action_unavailable)
    // The result of the opened activity is ignored; the launcher is only used to start it.
    val openActionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    // Each failure to start the action's activity becomes a snackbar instead of a crash: no
    // matching app, a refused permission, or an intent the launcher rejects.
    val openAction = remember<(ScanAction) -> Unit>(openActionLauncher, coroutineScope, actionUnavailableMessage) {
        { action ->
            try {
                // The intent is built inside the try, so any of the three exceptions thrown while
                // building it is caught as well.
                openActionLauncher.launch(action.toIntent())
            } catch (e: ActivityNotFoundException) {
                coroutineScope.launch { snackbarHostState.showSnackbar(actionUnavailableMessage) }
            } catch (e: SecurityException) {
                coroutineScope.launch { snackbarHostState.showSnackbar(actionUnavailableMessage) }
            } catch (e: IllegalArgumentException) {
                coroutineScope.launch { snackbarHostState.showSnackbar(actionUnavailableMessage) }
            }
        }
    }
    // The effect above calls the newest openAction without restarting when the launcher, scope or
    // message changes.
    val currentOpenAction by rememberUpdatedState(openAction)

    // Runs again whenever the pending URL or the lifecycle state changes. The URL is consumed only
    // while the screen is RESUMED, so a URL that arrives in the background opens on the next
    // resume instead of launching an activity from behind.
    LaunchedEffect(state.pendingWebUrl, lifecycleState) {
        if (lifecycleState == Lifecycle.State.RESUMED) {
            // The URL comes from consumePendingWebUrl rather than from state.pendingWebUrl, and a
            // null answer launches nothing.
            model.consumePendingWebUrl()?.let { currentOpenAction(ScanAction.Web(it)) }
        }
    }
    // Checked once per context. When Play services is not fully available, the Google scan button
    // is not shown at all.
    val isGoogleScannerAvailable = remember(context) {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    if (showAbout) {
        // Both an outside dismissal and the close button clear the flag.
        AlertDialog(onDismissRequest = { showAbout = false }, confirmButton = { TextButton(onClick = { showAbout = false }) { Text(stringResource(R.string.close_about)) } }, title = { Text(stringResource(R.string.about_title)) }, text = { Text(stringResource(R.string.copyright_notice)) })
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }, containerColor = MaterialTheme.colorScheme.background) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding), verticalArrangement = Arrangement.spacedBy(16.dp), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 20.dp)) {
            // The item gets the MutableState itself, so it can read and set the flag that shows
            // the dialog above.
            item { with(AboutHeaderItem(showAboutState)) { invoke() } }
            // As with the header, the item gets the MutableState, so it can change the mode that
            // picks the panel below.
            item { with(ModeTabRowItem(modeState)) { invoke() } }
            item {
                // Only one mode is composed at a time, so switching to manual input disposes the
                // camera preview.
                if (mode == InputMode.CAMERA) CameraMode(model, state) else ManualMode(model, state)
            }
            // The button is disabled while a Google scan runs, which blocks a second launch from
            // the UI.
            if (isGoogleScannerAvailable) {
                // Given the collected State rather than a value, so it can read the newest state
                // instead of one captured at this composition.
                item { with(GoogleScanItem(context, model, stateHolder)) { invoke() } }
            }
            item {
                // The first history entry, or null for an empty history, which shows the
                // no-results text.
                LatestResult(
                    record = state.history.firstOrNull(),
                    onCopied = { snackbarHostState.showSnackbar(copiedMessage) },
                    onAction = openAction,
                )
            }
            // Clearing goes straight to the model, with no confirmation step.
            item { HistoryHeader(count = state.history.size, onClear = { model.clearHistory() }) }
            if (state.history.isEmpty()) {
                // A note replaces the list when there are no records, and the header then shows a
                // count of zero.
                item { EmptyHistoryNote() }
            } else {
                itemsIndexed(items = state.history, key = { index, _ -> index }) { _, record -> HistoryRecord(record) }
            }
        }
    }
}

@Composable
internal fun ManualMode(viewModel: ScannerViewModel, state: ScannerState) {
    // Remembered so the same requester stays attached to the field; the LaunchedEffect runs after
    // composition, when the modifier has already attached it.
    val inputFocusRequester = remember { FocusRequester() }
    // Read here because the semantics block is not composable and cannot call stringResource.
    val blankBarcodeDescription = stringResource(R.string.blank_barcode_error)
    // Focus is requested once on entry, so hardware scanner input lands in the field without a
    // tap.
    LaunchedEffect(Unit) { inputFocusRequester.requestFocus() }
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(text = stringResource(R.string.manual_title), style = MaterialTheme.typography.titleLarge)
            Text(text = stringResource(R.string.manual_description), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // For input "12345\n" the field stores "12345" and submits it with source HARDWARE;
            // for "\n" alone it stores "" and submits nothing. The stored text never ends in a
            // line break because it is trimmed before it is stored. Done on the keyboard and the
            // button below call submitManual without a source argument.
            OutlinedTextField(
                value = state.manualInput,
                onValueChange = { value ->
                    val line = value.trimEnd('\r', '\n')
                    viewModel.updateManualInput(line)
                    // Hardware scanners end each code with a line break.
                    if ((value.endsWith('\n') || value.endsWith('\r')) && value.isNotBlank()) {
                        // The isNotBlank check means a bare line break with no code submits
                        // nothing.
                        viewModel.submitManual(ScanSource.HARDWARE)
                    }
                },
                modifier = Modifier.fillMaxWidth().focusRequester(inputFocusRequester).onPreviewKeyEvent(ManualModeKeyHandler(viewModel)).let {
                    // The error semantics are attached only while an error exists, so
                    // accessibility services announce it.
                    if (state.manualInputError == null) it else it.semantics { error(blankBarcodeDescription) }
                },
                label = { Text(text = stringResource(R.string.barcode_input_label)) },
                placeholder = { Text(text = stringResource(R.string.barcode_input_hint)) },
                isError = state.manualInputError != null,
                supportingText = if (state.manualInputError != null) { { Text(text = stringResource(R.string.blank_barcode_error)) } } else null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { if (viewModel.submitManual()) inputFocusRequester.requestFocus() }),
            )
            // Focus goes back to the field only when submitManual returns true, exactly as for
            // Done on the keyboard.
            Button(onClick = { if (viewModel.submitManual()) inputFocusRequester.requestFocus() }, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.submit_barcode))
            }
        }
    }
}

@Composable
internal fun CameraMode(model: ScannerViewModel, state: ScannerState) {
    val context = LocalContext.current
    // findActivity throws if this composition is not hosted inside a ComponentActivity.
    val activity = context.findActivity()
    // Checked at first composition, then updated by the permission answer and on each resume
    // below.
    var granted by remember { mutableStateOf(context.hasCameraPermission()) }
    // Starts from the model's flag, not false, so a recreated composable remembers that a request
    // was already made.
    var wasRequested by remember { mutableStateOf(model.cameraPermissionRequested) }
    // Read again with each answer, so that the card follows the system's latest decision.
    var canRequestAgain by remember { mutableStateOf(activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) }
    // Each answer updates all three local flags and marks the model, so a later composition starts
    // with wasRequested true.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted = it
        wasRequested = true
        canRequestAgain = activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        model.markCameraPermissionRequested()
    }
    // Asks for the permission automatically only once. The flag is also stored in the model, so a
    // new composition does not prompt again.
    LaunchedEffect(Unit) {
        if (!granted && !wasRequested) {
            wasRequested = true
            model.markCameraPermissionRequested()
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
    // Rechecks the permission on every resume, because the user may have granted it in Settings
    // while the app was in the background.
    DisposableEffect(activity) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Only the granted flag is refreshed here; wasRequested and canRequestAgain keep
                // their last values.
                granted = context.hasCameraPermission()
            }
        }
        activity.lifecycle.addObserver(observer)
        // Removing the observer when this panel leaves composition stops it from writing to state
        // that is no longer shown.
        onDispose { activity.lifecycle.removeObserver(observer) }
    }
    // While the Play services scanner is running, the preview is left out of composition, so its
    // DisposableEffect stops the camera session.
    if (state.googleScannerRunning) { Text(text = stringResource(R.string.google_scan_running)); return }
    if (granted) {
        // The card replaces CameraPreview and takes it out of composition, so its session stays
        // closed until the paused flag clears.
        if (state.cameraAcceptancePaused) {
            PermissionCard(
                title = stringResource(R.string.scan_paused),
                message = stringResource(R.string.scan_complete_message),
                action = stringResource(R.string.scan_again),
                onAction = model::scanAgain,
            )
        } else {
            // The session passes on the raw value and ML Kit's integer format code unchanged.
            CameraPreview(onAccepted = model::acceptCameraResult)
        }
        // Returning here keeps the permission card below from showing once access is granted.
        return
    }
    // After a request, false here means the system will not show the dialog again, so the only
    // route left is app settings. Before any request it is also false, which is why wasRequested
    // is checked as well.
    val openSettings = wasRequested && !canRequestAgain
    // Not asked yet gives the permission title, explanation and enable button; asked with the
    // dialog still allowed gives the denied texts and try again; asked without it gives the
    // settings texts, and the button opens this app's details page through a package: URI instead
    // of launching the request.
    PermissionCard(
        title = stringResource(if (openSettings) R.string.camera_settings_title else if (wasRequested) R.string.camera_denied_title else R.string.camera_permission_title),
        message = stringResource(if (openSettings) R.string.camera_settings_message else if (wasRequested) R.string.camera_denied_message else R.string.camera_permission_explanation),
        action = stringResource(if (openSettings) R.string.open_settings else if (wasRequested) R.string.try_again else R.string.enable_camera),
        onAction = {
            if (openSettings) context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
            else {
                // A manual retry also marks the request, so its answer can move the card to the
                // settings variant.
                wasRequested = true
                model.markCameraPermissionRequested()
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        },
    )
}

/**
 * A titled card with one action button, used for the permission prompts and for the paused-scan
 * notice.
 */
@Composable
private fun PermissionCard(title: String, message: String, action: String, onAction: () -> Unit) {
    Card {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(text = title, style = MaterialTheme.typography.titleLarge)
            Text(text = message, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Button(onClick = onAction) { Text(text = action) }
        }
    }
}

@Composable
private fun CameraPreview(onAccepted: (String, Int) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val previewDescription = stringResource(R.string.camera_preview_description)
    val targetDescription = stringResource(R.string.scan_target_description)
    // The same PreviewView survives recomposition. COMPATIBLE mode renders through a TextureView,
    // which clips and layers like an ordinary view inside the rounded box.
    val previewView = remember {
        PreviewView(context).apply {
            // FILL_CENTER fills the box, keeping the camera image's aspect ratio and cropping
            // whatever overflows.
            scaleType = PreviewView.ScaleType.FILL_CENTER
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
    }
    // Written by CameraSession's failure callback on the main thread; null clears the error text
    // below.
    val cameraFailure = remember { mutableStateOf<CameraFailure?>(null) }
    val liveOnAccepted by rememberUpdatedState(onAccepted)
    // The session is built once per context, owner and view. It reaches the latest onAccepted
    // through liveOnAccepted, so a new callback does not restart the camera.
    val cameraSession = remember(context, lifecycleOwner, previewView) {
        // The session gets the application context, and its failures go into cameraFailure for the
        // text below.
        CameraSession(
            context.applicationContext, lifecycleOwner, previewView,
            { value, format -> liveOnAccepted(value, format) },
            { cameraFailure.value = it },
        )
    }
    // The camera runs only while this composable is in composition. Leaving camera mode stops it.
    DisposableEffect(cameraSession) {
        // When a key changes, the old session is closed in onDispose before the new one starts.
        cameraSession.start()
        onDispose { cameraSession.close() }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The preview box is kept between 240 and 420 dp high on a black rounded background.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 240.dp, max = 420.dp)
                .background(Color.Black, RoundedCornerShape(20.dp)),
        ) {
            // The factory returns the remembered view instead of creating one, so the shown view
            // is the one the session's preview draws into.
            AndroidView(
                factory = { previewView },
                modifier = Modifier.fillMaxSize().semantics { contentDescription = previewDescription },
            )
            // Drawn only: CameraSession analyzes the whole frame, so codes outside this target are
            // read too.
            ScanTarget(
                description = targetDescription,
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.72f).height(150.dp),
            )
        }
        // Shown only while a failure is set; the session's null report after a successful bind
        // removes it.
        cameraFailure.value?.let {
            Text(
                text = stringResource(it.messageResource()),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun ScanTarget(description: String, modifier: Modifier = Modifier) {
    // The color is read here because the Canvas draw block is not composable.
    val targetColor = MaterialTheme.colorScheme.primary
    Canvas(modifier.semantics { contentDescription = description }) {
        // Draws eight strokes, two per corner, each reaching one corner length from the corner.
        // For example, at density 2 the corner is 60 px, and the top-left pair runs (0,60)→(0,0)
        // and (0,0)→(60,0).
        val corner = 30.dp.toPx()
        val width = 4.dp.toPx()
        val mx = size.width
        val my = size.height
        val strokes = listOf(
            Offset(0f, corner) to Offset(0f, 0f), Offset(0f, 0f) to Offset(corner, 0f),
            Offset(mx - corner, 0f) to Offset(mx, 0f), Offset(mx, 0f) to Offset(mx, corner),
            Offset(0f, my - corner) to Offset(0f, my), Offset(0f, my) to Offset(corner, my),
            Offset(mx - corner, my) to Offset(mx, my), Offset(mx, my) to Offset(mx, my - corner),
        )
        // Round caps let the two strokes of each corner meet without a notch.
        for (line in strokes) {
            drawLine(targetColor, line.first, line.second, width, StrokeCap.Round)
        }
    }
}

@Composable
internal fun LatestResult(record: ScanRecord?, onCopied: suspend () -> Unit, onAction: (ScanAction) -> Unit) {
    // The clipboard and scope serve both copy buttons, and each copy then shows feedback through
    // onCopied.
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    Card {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.latest_result), style = MaterialTheme.typography.titleLarge)
            // With no record only this text shows, and no copy button is offered.
            if (record == null) Text(stringResource(R.string.no_results))
            else {
                // Long payloads are cut at eight lines. The copy button below still copies the
                // full value.
                Text(record.value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, maxLines = 8, overflow = TextOverflow.Ellipsis)
                // A record without an action shows no action button.
                record.action?.let { action ->
                    Button(onClick = { onAction(action) }) { Text(stringResource(action.labelResource())) }
                    if (action is ScanAction.Wifi) {
                        // The SSID is shown whatever the password, so open networks still display
                        // their name.
                        Text(stringResource(R.string.wifi_network, action.ssid))
                        // Open networks have an empty password, so no copy button is offered for
                        // them.
                        if (action.password.isNotEmpty()) {
                            OutlinedButton(onClick = {
                                clipboard.setText(AnnotatedString(action.password))
                                scope.launch { onCopied() }
                            }) { Text(stringResource(R.string.copy_wifi_password)) }
                        }
                    }
                }
                RecordMetadata(record)
                OutlinedButton(onClick = { clipboard.setText(AnnotatedString(record.value)); scope.launch { onCopied() } }) {
                    Text(stringResource(R.string.copy_value))
                }
            }
        }
    }
}

@Composable
internal fun HistoryHeader(count: Int, onClear: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column { Text(stringResource(R.string.history_title), style = MaterialTheme.typography.titleLarge); Text(stringResource(R.string.history_count, count), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Clearing is disabled when the history is already empty.
        TextButton(onClick = onClear, enabled = count > 0) { Text(stringResource(R.string.clear_history)) }
    }
}

@Composable
internal fun HistoryRecord(record: ScanRecord) {
    Surface(shape = RoundedCornerShape(12.dp), tonalElevation = 1.dp) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // History rows are cut at three lines, against eight for the latest result.
            Text(record.value, fontWeight = FontWeight.SemiBold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            RecordMetadata(record)
        }
    }
}

@Composable
private fun EmptyHistoryNote() {
    Text(stringResource(R.string.no_results), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun RecordMetadata(record: ScanRecord) {
    // The when covers every ScanSource, so a new source does not compile until it gets a label
    // here.
    Text(stringResource(R.string.source_label, stringResource(when (record.source) { ScanSource.CAMERA -> R.string.source_camera; ScanSource.MANUAL -> R.string.source_manual; ScanSource.HARDWARE -> R.string.source_hardware; ScanSource.GOOGLE -> R.string.source_google })), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    // A record with no format leaves this line out.
    record.format?.let { Text(stringResource(R.string.format_label, stringResource(it.labelResource())), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    // Formatted with the default locale's medium date and time style, and recomputed only when the
    // timestamp changes.
    val timestamp = remember(record.timestampMillis) { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(Date(record.timestampMillis)) }
    Text(stringResource(R.string.captured_label, timestamp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
}

/**
 * Exhaustive over CameraFailure, with one message string per failure.
 */
private fun CameraFailure.messageResource(): Int = when (this) {
    CameraFailure.NO_BACK_CAMERA -> R.string.camera_no_camera
    CameraFailure.BIND -> R.string.camera_bind_error
    CameraFailure.ANALYSIS -> R.string.camera_analysis_error
}

/**
 * Every BarcodeFormatName, UNKNOWN included, has its own label string.
 */
private fun BarcodeFormatName.labelResource(): Int = when (this) {
    BarcodeFormatName.UNKNOWN -> R.string.format_unknown
    BarcodeFormatName.CODE_128 -> R.string.format_code_128
    BarcodeFormatName.CODE_39 -> R.string.format_code_39
    BarcodeFormatName.CODE_93 -> R.string.format_code_93
    BarcodeFormatName.CODABAR -> R.string.format_codabar
    BarcodeFormatName.DATA_MATRIX -> R.string.format_data_matrix
    BarcodeFormatName.EAN_13 -> R.string.format_ean_13
    BarcodeFormatName.EAN_8 -> R.string.format_ean_8
    BarcodeFormatName.ITF -> R.string.format_itf
    BarcodeFormatName.QR_CODE -> R.string.format_qr_code
    BarcodeFormatName.UPC_A -> R.string.format_upc_a
    BarcodeFormatName.UPC_E -> R.string.format_upc_e
    BarcodeFormatName.PDF_417 -> R.string.format_pdf_417
    BarcodeFormatName.AZTEC -> R.string.format_aztec
}

/**
 * Only PERMISSION_GRANTED counts; any other result reads as not granted.
 */
private fun Context.hasCameraPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

/**
 * The Wi-Fi label is decided by canAddNetwork each time the button is composed.
 */
internal fun ScanAction.labelResource(): Int = when (this) {
    is ScanAction.Web -> R.string.open_link
    is ScanAction.Phone -> R.string.open_dialer
    is ScanAction.Email -> R.string.compose_email
    is ScanAction.Sms -> R.string.compose_sms
    is ScanAction.Map -> R.string.open_map
    is ScanAction.Contact -> R.string.add_contact
    is ScanAction.Calendar -> R.string.add_calendar_event
    is ScanAction.Wifi -> if (canAddNetwork()) R.string.add_wifi else R.string.open_wifi_settings
}

/**
 * Runs the Play services code scanner with auto-zoom and reports the outcome to [viewModel].
 */
internal fun startGoogleScan(context: Context, viewModel: ScannerViewModel) {
    // A false result stops here without starting another scan.
    if (!viewModel.beginGoogleScan()) return
    try {
        // The scan Task's listeners run on the main thread, so finishGoogleScan is called there.
        val options = GmsBarcodeScannerOptions.Builder().enableAutoZoom().build()
        // Success, cancel, failure and a synchronous throw each end in exactly one
        // finishGoogleScan call, so the running state is always closed. A success with a null or
        // blank raw value is reported as an error through the third argument.
        GmsBarcodeScanning.getClient(context.applicationContext, options).startScan()
            .addOnSuccessListener { viewModel.finishGoogleScan(it.rawValue, it.format, it.rawValue.isNullOrBlank()) }
            .addOnCanceledListener { viewModel.finishGoogleScan() }
            .addOnFailureListener { viewModel.finishGoogleScan(null, null, true) }
    } catch (e: RuntimeException) {
        // Reached when building the options, getting the client or starting the scan throws after
        // beginGoogleScan has already succeeded.
        viewModel.finishGoogleScan(null, null, true)
    }
}

/**
 * Unwraps ContextWrapper layers until a ComponentActivity is found. It throws
 * IllegalStateException if it reaches a context that is neither.
 */
private fun Context.findActivity(): ComponentActivity {
    var candidate = this
    while (candidate !is ComponentActivity) {
        check(candidate is ContextWrapper) { "Activity context required" }
        // Each pass peels one wrapper, so an activity wrapped once, for example in a theme
        // wrapper, is found on the second pass.
        candidate = candidate.baseContext
    }
    return candidate
}
