package com.example.testandroidapp02.screens

import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.testandroidapp02.api.MonumentApi
import kotlinx.coroutines.launch

/**
 * Écran d'inscription, montré tant qu'aucun token n'est enregistré.
 *
 * Le téléphone s'inscrit auprès du serveur avec son ANDROID_ID, un nom affiché et un numéro de
 * téléphone ; la réponse (token, user_id) et le nom partent vers onRegistered. Une erreur reste
 * affichée sur le formulaire.
 */
@Composable
fun RegisterScreen(onRegistered: (token: String, userId: Int, name: String) -> Unit) {
    val context = LocalContext.current
    val scope   = rememberCoroutineScope()

    var name    by remember { mutableStateOf("") }
    var phone   by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error   by remember { mutableStateOf<String?>(null) }

    // MainActivity ne passe aucun padding : l'écran s'écarte lui-même des barres système.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Bienvenue sur Monument", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Nom affiché") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            label = { Text("Numéro de téléphone") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = {
                loading = true
                error = null
                scope.launch {
                    try {
                        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        val (token, userId) = MonumentApi.register(androidId, name.trim(), phone.trim())
                        onRegistered(token, userId, name.trim())
                    } catch (e: Exception) {
                        error = "Erreur : ${e.message}"
                    } finally {
                        loading = false
                    }
                }
            },
            // Un champ vide ne part pas au serveur.
            enabled = name.isNotBlank() && phone.isNotBlank() && !loading,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
        ) {
            Text(if (loading) "Inscription…" else "S'inscrire")
        }
        error?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
