package com.example.testandroidapp02

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.testandroidapp02.api.MonumentApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainScreen's permissions and sync, through MainActivity, the server and the device stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : MonumentTestBase() {
    private val partialAccess = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED

    private fun me() = registerUser("phone-under-test", "Alice", "+33 6 00 00 00 01")

    @Test fun missingPermissionsAreExplainedRequestedAndSyncRunsWhateverTheAnswer() {
        val dora = registerUser("phone-of-dora", "Dora", "0633333333")
        runBlocking { MonumentApi.uploadPhoto(dora, byteArrayOf(1), "a.jpg", "Pont du Gard", 43.9475, 4.5354) }
        val scenario = launchSignedIn(me(), "Alice")
        waitForText("Avant de continuer")
        rule.onNodeWithText("Continuer").performClick()
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            val asked = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES, partialAccess)
            assertArrayEquals(asked, request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, asked, IntArray(3) { PackageManager.PERMISSION_DENIED })
        }
        waitForText("Bonjour Alice")
        waitForText("Prêt")
        rule.onNodeWithText("Pont du Gard").assertExists()
    }

    @Test fun partialPhotoAccessShowsCardThatOpensAppSettings() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, partialAccess)
        val scenario = launchSignedIn(me(), "Alice")
        waitForText("Prêt")
        rule.onNodeWithText("Les photos nommées", substring = true).assertExists()
        assertTrue(rule.onAllNodesWithText("\\n", substring = true).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("⚠️ Accès aux photos limité").performClick()
        scenario.onActivity { activity ->
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
            assertEquals(Uri.parse("package:com.example.testandroidapp02"), intent.data)
        }
    }

    @Test fun newMonumentPicturesAreUploadedOnce() {
        addPicture("monument_Tour_Eiffel.jpg", byteArrayOf(1, 2, 3), 48.8584, 2.2945, 2_000)
        addPicture("monument_St.Paul.png", byteArrayOf(4, 5), 51.5138, -0.0984, 1_000)
        addPicture("vacances.jpg", byteArrayOf(6), 43.0, 5.0, 3_000)
        grantAll()
        val token = me()
        launchSignedIn(token, "Alice").use { waitForText("Photos de monuments (2) (+2 uploadées)") }
        val photos = server.photos.associateBy { it.name }
        assertEquals(setOf("Tour Eiffel", "St.Paul"), photos.keys)
        assertEquals(listOf(48.8584, 2.2945), photos.getValue("Tour Eiffel").let { listOf(it.lat, it.lng) })
        assertArrayEquals(byteArrayOf(4, 5), photos.getValue("St.Paul").bytes)
        assertEquals("Alice", photos.getValue("St.Paul").user)

        launchSignedIn(token, "Alice")
        waitForText("Prêt")
        rule.onNodeWithText("Photos de monuments (2)").assertExists()
        assertEquals(2, server.photos.size)
    }

    @Test fun uploadsDoneBeforeAFailureAreNotSentAgain() {
        addPicture("monument_Louvre.jpg", byteArrayOf(1), 48.8606, 2.3376, 2_000)
        addPicture("monument_Arc.jpg", byteArrayOf(2), 48.8738, 2.295, 1_000)
        File(context.filesDir, "monument_Arc.jpg").delete()
        grantAll()
        val token = me()
        launchSignedIn(token, "Alice").use { waitForText("Erreur :", substring = true) }
        launchSignedIn(token, "Alice")
        waitForText("Erreur :", substring = true)
        assertEquals(listOf("Louvre"), server.photos.map { it.name })
    }

    @Test fun contactsUsingMonumentAreListed() {
        registerUser("phone-of-claire", "Claire", "+33622222222")
        addContact("Inconnu", "+33 6 99 99 99 99")
        grantAll()
        val token = me()
        launchSignedIn(token, "Alice").use { waitForText("Aucun ami trouvé dans vos contacts.") }

        addContact("Claire D.", "+33 6 22 22 22 22")
        launchSignedIn(token, "Alice")
        waitForText("Prêt")
        rule.onNodeWithText("Amis sur Monument (1)").assertExists()
        rule.onNodeWithText("Claire").assertExists()
        rule.onNodeWithText("+33622222222").assertExists()
    }

    @Test fun serverPhotosAreListed() {
        val dora = registerUser("phone-of-dora", "Dora", "0633333333")
        runBlocking {
            MonumentApi.uploadPhoto(dora, byteArrayOf(1), "a.jpg", "Pont du Gard", 43.9475, 4.5354)
            MonumentApi.uploadPhoto(dora, byteArrayOf(2), "b.jpg", "Mont-Saint-Michel", 48.636, -1.5115)
        }
        grantAll()
        launchSignedIn(me(), "Alice")
        waitForText("Prêt")
        val date = server.photos[0].date.take(10)
        rule.onNodeWithText("Photos de monuments (2)").assertExists()
        rule.onNodeWithText("Pont du Gard").assertExists()
        rule.onNodeWithText("📍 43.9475, 4.5354").assertExists()
        rule.onNodeWithText("Mont-Saint-Michel").assertExists()
        assertEquals(2, rule.onAllNodesWithText("Par Dora • $date").fetchSemanticsNodes().size)
    }

    @Test fun refusedRequestShowsErrorAndSkipsLaterSteps() {
        val dora = registerUser("phone-of-dora", "Dora", "0633333333")
        runBlocking { MonumentApi.uploadPhoto(dora, byteArrayOf(1), "a.jpg", "Pont du Gard", 43.9475, 4.5354) }
        grantAll()
        launchSignedIn("unknown-token", "Alice")
        waitForText("Erreur : HTTP 401 : {\"detail\":\"Invalid token\"}")
        rule.onNodeWithText("Aucune photo trouvée.", substring = true).assertExists()
    }
}
