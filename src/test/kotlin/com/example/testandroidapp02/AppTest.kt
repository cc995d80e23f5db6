package com.example.testandroidapp02

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.MonumentServer

/** Registering a fresh install, and reopening with a saved token. */
@RunWith(RobolectricTestRunner::class)
class AppTest : MonumentTestBase() {

    @Test fun freshInstallRegistersAndGreets() {
        grantAll()
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Nom affiché").performTextInput("Alice")
        rule.onNodeWithText("Numéro de téléphone").performTextInput("+33 6 12 34 56 78")
        rule.onNodeWithText("S'inscrire").performClick()
        waitForText("Bonjour Alice")
        waitForText("Prêt")

        val user = server.users["phone-under-test"]!!
        assertEquals(listOf("Alice", "+33 6 12 34 56 78"), listOf(user.name, user.phone))
        assertEquals(user.token, prefs.getString("token", null))
        assertEquals(user.id, prefs.getInt("user_id", -1))
        assertEquals("Alice", prefs.getString("display_name", null))
    }

    @Test fun blankFieldSendsNothing() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Nom affiché").performTextInput("Alice")
        rule.onNodeWithText("S'inscrire").assertIsNotEnabled().performClick()
        rule.waitForIdle()
        assertTrue(server.users.isEmpty())
    }

    @Test fun refusedRegistrationShowsErrorOnForm() {
        server.stop()
        useServer(MonumentServer(0, "another-key"))
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Nom affiché").performTextInput("Alice")
        rule.onNodeWithText("Numéro de téléphone").performTextInput("0612345678")
        rule.onNodeWithText("S'inscrire").performClick()
        waitForText("Erreur : HTTP 401 :", substring = true)
        rule.onNodeWithText("S'inscrire").assertExists()
        assertFalse(prefs.contains("token"))
    }

    @Test fun savedTokenOpensMainScreenWithSavedName() {
        val token = registerUser("phone-under-test", "Bob", "0611111111")
        grantAll()
        launchSignedIn(token, "Bob")
        waitForText("Bonjour Bob")
        waitForText("Prêt")
    }
}
