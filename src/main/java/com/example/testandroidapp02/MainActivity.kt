/*
 * Shows a registration screen until a token is saved in the "monument" shared preferences, then
 * shows the main screen. On registration, the callback saves the token, user id and display name,
 * then updates Compose state so the next recomposition switches to MainScreen.
 */
package com.example.testandroidapp02

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.testandroidapp02.screens.MainScreen
import com.example.testandroidapp02.screens.RegisterScreen
import com.example.testandroidapp02.ui.theme.TestAndroidApp02Theme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Read once per activity creation; the lambdas below capture this object, so the initial
        // state and the saved values use the same preferences file.
        val prefs = getSharedPreferences("monument", Context.MODE_PRIVATE)
        setContent {
            TestAndroidApp02Theme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    var token by remember { mutableStateOf(prefs.getString("token", null)) }
                    // Defaults to an empty string when the key is missing, but getString is still
                    // typed nullable, hence the later fallback.
                    var displayName by remember { mutableStateOf(prefs.getString("display_name", "")) }
                    // A null token means no registration was saved; assigning token in the
                    // callback flips this branch on recomposition.
                    if (token == null) {
                        RegisterScreen(
                            onRegistered = { newToken, userId, name ->
                                prefs.edit()
                                    .putString("token", newToken)
                                    .putInt("user_id", userId)
                                    .putString("display_name", name)
                                    .apply()
                                token = newToken
                                displayName = name
                            }
                        )
                    } else {
                        // token!! holds here because this branch runs only when token is non-null.
                        MainScreen(
                            token = token!!,
                            displayName = displayName ?: "",
                            modifier = Modifier.padding(innerPadding)
                        )
                    }
                }
            }
        }
    }
}
