package com.example.testandroidapp02

import android.Manifest
import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.testandroidapp02.api.API_KEY
import com.example.testandroidapp02.api.MonumentApi
import stubs.MonumentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** The app's host here: MainActivity in Robolectric, against the server stand-in on a free port. */
abstract class MonumentTestBase {
    @get:Rule val rule = createEmptyComposeRule()
    lateinit var context: Application
    lateinit var server: MonumentServer

    @Before fun startServer() {
        context = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "phone-under-test")
        useServer(MonumentServer(0, API_KEY))
    }

    @After fun stopServer() = server.stop()

    fun useServer(newServer: MonumentServer) {
        server = newServer
        System.setProperty("monument.server", "http://127.0.0.1:${server.port()}")
    }

    val prefs get() = context.getSharedPreferences("monument", Context.MODE_PRIVATE)

    /** Registers another phone on the server; gives its token. */
    fun registerUser(androidId: String, name: String, phone: String): String =
        runBlocking { MonumentApi.register(androidId, name, phone).first }

    fun grantAll() = shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES)

    /** Opens the app as a phone that registered before, with this token and name saved. */
    fun launchSignedIn(token: String, name: String): ActivityScenario<MainActivity> {
        prefs.edit().putString("token", token).putString("display_name", name).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
