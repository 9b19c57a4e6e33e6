package de.hr.hrradio.base.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Material 3 theme of the app's Compose screens: light, as the app's own theme is.
 */
@Composable
fun HrradioandroidTheme(
    content: @Composable () -> Unit
) {
    // No dynamic or dark scheme. The default light Material 3 colours are used.
    MaterialTheme(
        colorScheme = lightColorScheme(),
        content = content
    )
}
