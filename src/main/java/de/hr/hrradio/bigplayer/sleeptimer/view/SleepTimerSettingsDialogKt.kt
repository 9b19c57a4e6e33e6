@file:JvmName("SleepTimerSettingsDialogKt")

package de.hr.hrradio.bigplayer.sleeptimer.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.hr.hrradio.bigplayer.sleeptimer.model.SleepTimerOption

@Composable
fun SleepTimerOptionView(
    sleepTimerOption: SleepTimerOption,
    onClick: () -> Unit,
) {
    // Clickable is applied before fillMaxWidth and the paddings, so the whole row width including
    // padding reacts to taps.
    Text(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .padding(horizontal = 16.dp),
        text = if (sleepTimerOption.sleepCountdownMin != 0) sleepTimerOption.displayString else "Aus",
        color = MaterialTheme.colorScheme.onSurface,
        style = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        ),
    )
}
