package de.hr.hrradio.bigplayer.regiostream.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlConfig
import de.hr.hrradio.commons.radiostations.RadioStationManager

/**
 * One row of the regional stream picker. Only the text is clickable, so taps on the checkmark area
 * do not trigger onClick.
 */
@Composable
fun RegioStreamOptionView(regioStream: ServiceUrlConfig.RegioStream, selected: Boolean, onClick: () -> Unit) {
    val context: Context = LocalContext.current
    // The highlight color follows the currently selected station, read once per composition; a
    // station change only shows after recomposition.
    val linkColor = RadioStationManager.getInstance().getSelectedStation().getLinkColor()
    // linkColor is a color resource id, resolved here to an ARGB int; the null theme means theme
    // attributes are not applied.
    val color = context.getResources().getColor(linkColor, null)
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null stream name renders as an empty label rather than failing.
        Text(
            regioStream.name ?: "",
                modifier = Modifier
                    .clickable(onClick = onClick)
                    .weight(1f) // Füllt den verfügbaren Platz
                    .padding(vertical = 6.dp, horizontal = 0.dp) // Innenabstand
                ,
            color = if(selected) Color(color) else MaterialTheme.colorScheme.onSurface,
            style = TextStyle(
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
        ),
        )
        // The checkmark appears only for the selected stream, tinted with the same station color
        // as the label.
        if (selected) {
            Image(
                painter = painterResource(id = R.drawable.ic_check_selected),
                contentDescription = "",
                modifier = Modifier.width(35.dp),
                colorFilter = ColorFilter.tint(Color(color))
            )
        }
    }
}
