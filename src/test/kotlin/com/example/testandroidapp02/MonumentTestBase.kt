package com.example.testandroidapp02

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.testandroidapp02.api.API_KEY
import com.example.testandroidapp02.api.MonumentApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ContactsProviderStub
import stubs.MediaProviderStub
import stubs.MonumentServer

/**
 * The app's host here: MainActivity in Robolectric, against the server stand-in on a free port and the
 * device's contacts and media stand-ins.
 */
abstract class MonumentTestBase {
    @get:Rule val rule = createEmptyComposeRule()
    lateinit var context: Application
    lateinit var server: MonumentServer

    @Before fun startServer() {
        context = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "phone-under-test")
        useServer(MonumentServer(0, API_KEY))
        Robolectric.setupContentProvider(ContactsProviderStub::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(MediaProviderStub::class.java, MediaStore.AUTHORITY)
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

    fun addContact(name: String, number: String) {
        context.contentResolver.insert(Phone.CONTENT_URI, ContentValues().apply {
            put(Phone.DISPLAY_NAME, name)
            put(Phone.NUMBER, number)
        })
    }

    /** Puts a picture file in the gallery, with its coordinates and the time it was taken. */
    fun addPicture(fileName: String, bytes: ByteArray, lat: Double, lng: Double, takenAt: Long) {
        val file = File(context.filesDir, fileName).apply { writeBytes(bytes) }
        context.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DISPLAY_NAME, fileName)
            put(Media.DATA, file.path)
            put(Media.LATITUDE, lat)
            put(Media.LONGITUDE, lng)
            put(Media.DATE_TAKEN, takenAt)
        })
    }

    /** Opens the app as a phone that registered before, with this token and name saved. */
    fun launchSignedIn(token: String, name: String): ActivityScenario<MainActivity> {
        prefs.edit().putString("token", token).putString("display_name", name).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
