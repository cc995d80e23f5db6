package com.example.testandroidapp02.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Les couleurs de res/values/colors.xml.
private val Purple200 = Color(0xFFBB86FC)
private val Purple500 = Color(0xFF6200EE)
private val Teal200 = Color(0xFF03DAC5)
private val Teal700 = Color(0xFF018786)

/** Thème Material 3 de l'application, clair ou sombre selon le système. */
@Composable
fun TestAndroidApp02Theme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme(primary = Purple200, secondary = Teal200)
        else lightColorScheme(primary = Purple500, secondary = Teal700),
        content = content
    )
}
