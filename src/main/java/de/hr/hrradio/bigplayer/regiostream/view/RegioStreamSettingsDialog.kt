/*
 * Bottom sheet fragment that lists the selected station's regio streams as tappable Compose rows.
 * Tapping a row stores the choice through the view model and closes the sheet. The constructor's
 * context and controller build the view model in init. Without a controller the view model is
 * null, and onViewCreated dismisses at once. onCreateView inflates a container layout, and
 * onViewCreated expands the sheet and puts the Compose content into its compose_view.
 * RegioStreamOptionView draws one row, marking the selected stream with the station's link colour
 * and a check icon.
 */
package de.hr.hrradio.bigplayer.regiostream.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlConfig
import de.hr.hrradio.base.theme.HrradioandroidTheme
import de.hr.hrradio.bigplayer.regiostream.model.RegioStreamSettingsViewModel
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.radiostations.RadioStationManager

/**
 * RegioStreamSettingsDialog
 *
 * Could be called from any activity
 * Creates a new RegioStreamSettingsViewModel each time.
 * Recreated by the system, it has neither context nor controller and closes at once.
 *
 */
class RegioStreamSettingsDialog(context: Context? = null, val audioPlaybackController: AudioPlaybackController? = null) :
    BottomSheetDialogFragment() {

    /**
     * Null when no controller was passed; onViewCreated treats null as the signal to close the
     * dialog.
     */
    private val viewModel: RegioStreamSettingsViewModel?

    init {
        // A non-null context must be an Activity or the cast throws. When a controller is given, a
        // null context makes application!! throw.
        val application = (context as Activity?)?.application
        viewModel = audioPlaybackController?.let { RegioStreamSettingsViewModel(application!!, it) }
    }

    var composeView: ComposeView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.compose_container, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // dismiss() returns Unit, so this both requests dismissal and leaves onViewCreated before
        // any content is set.
        val viewModel = viewModel ?: return dismiss()

        // simply setting state=STATE_EXPANDED forces the full-expanded view on the first dialog show.
        (dialog as? BottomSheetDialog)?.behavior?.run {
            // With fit-to-contents, the expanded state is as tall as the list rather than a fixed
            // half height.
            isFitToContents = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        composeView = view.findViewById(R.id.compose_view)
        composeView?.apply {

            // Ties disposal of the composition to the fragment view's lifecycle owner being
            // destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                HrradioandroidTheme {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        Text(
                            text = "Regio Stream w\u00e4hlen mit Nachrichten aus der Region",
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .padding(top = 20.dp, bottom = 20.dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = TextStyle(fontSize= 20.sp, fontWeight = FontWeight.Bold),
                        )

                        // regioStreams and preferenceRegioStream are plain getters read during
                        // composition, not Compose state, so the list does not recompose by itself
                        // when the preference changes.
                        viewModel.regioStreams?.forEach { regioStream ->

                            RegioStreamOptionView(
                                regioStream,
                                viewModel.preferenceRegioStream?.id == regioStream.id
                            ) {

                                // Saves the preference and, if playback is running, stops and
                                // restarts live playback so the new stream is used.
                                viewModel.selectRegioStream(regioStream)

                                // Runs after the save on every tap, including a tap on the row
                                // that is already selected.
                                this@RegioStreamSettingsDialog.dismiss()
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun RegioStreamOptionView(regioStream: ServiceUrlConfig.RegioStream, selected: Boolean, onClick: () -> Unit) {
    val context: Context = LocalContext.current
    // getLinkColor yields a colour resource id, which is resolved below without a theme.
    val linkColor = RadioStationManager.getInstance().getSelectedStation().getLinkColor()
    val color = context.getResources().getColor(linkColor, null)
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the text is clickable, so taps on the check icon do nothing. weight(1f) pushes the
        // icon to the end of the row.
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
        // The check icon appears only on the selected row, tinted with the same link colour as its
        // text.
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
