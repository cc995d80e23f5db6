package com.example.testandroidapp02

import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the app's start here. Launches MainActivity in Robolectric (the app's host on this
 * machine), against the server that -Dmonument.server names, prints the texts on its screen and
 * saves the screen as target/screen.png. Run with: mvn test -Dtest=StartApp -Dmonument.server=...
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        // The phone's identity, which a real device always has.
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver,
            Settings.Secure.ANDROID_ID, "start-app-phone")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val ready = hasText("Prêt") or hasText("Erreur :", substring = true) or hasText("Avant de continuer") or
            hasText("S'inscrire")
        rule.waitUntil(20_000) { rule.onAllNodes(ready, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }
        println("=== Monument screen ===")
        texts.forEach { println(it.text) }
        val png = File("target/screen.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("=== screen saved as ${png.absolutePath} ===")
    }
}
