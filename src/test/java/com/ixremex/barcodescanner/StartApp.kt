/*
 * Launches MainActivity, optionally recreates it in the night theme, prints the semantics tree's
 * texts with indentation and draws the window's decor view into a bitmap saved as a PNG. NATIVE
 * graphics mode is what lets the drawing produce real pixels.
 */
package com.ixremex.barcodescanner

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, MainActivity under Robolectric, prints the screen's text and writes a
 * picture of it to target/screen.png. Not part of the suite: run it with `mvn test -Dtest=StartApp`
 * (add -Dnight=true for the dark theme).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        if (System.getProperty("night") == "true") {
            // Adds night to the current qualifiers; recreating the activity makes it load the
            // night resources.
            RuntimeEnvironment.setQualifiers("+night")
            rule.activityRule.scenario.recreate()
        }
        rule.waitForIdle()
        println("Screen text:")
        printText(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode(), "")

        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's size in pixels, set by the qualifiers and the screen
        // density.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; PNG is lossless, so the quality value has
        // no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png (${view.width}x${view.height})")
    }

    private fun printText(node: SemanticsNode, indent: String) {
        // Text first, otherwise the content description; a node with neither prints nothing and
        // its children keep the same indent.
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        if (text != null) println("$indent$text")
        node.children.forEach { printText(it, if (text != null) "$indent  " else indent) }
    }
}
