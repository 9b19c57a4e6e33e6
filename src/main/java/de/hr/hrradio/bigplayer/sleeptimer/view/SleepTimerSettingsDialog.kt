/*
 * Shows a bottom sheet that lists sleep timer durations and applies the chosen one through the
 * view model. onCreateView inflates a container layout, then onViewCreated expands the sheet and
 * fills the layout's ComposeView with a title, an optional stop entry and one row per option. Each
 * row calls the view model and then dismisses the sheet, so a choice always closes it.
 * SleepTimerOptionView draws one row and labels a zero-minute option "Aus" instead of its display
 * string.
 */
package de.hr.hrradio.bigplayer.sleeptimer.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.hr.hrradio.R
import de.hr.hrradio.base.theme.HrradioandroidTheme
import de.hr.hrradio.bigplayer.sleeptimer.model.SleepTimerOption
import de.hr.hrradio.bigplayer.sleeptimer.model.SleepTimerSettingsViewModel
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController

/**
 * The controller defaults to null so the class still has a no-argument constructor, which the
 * system uses when it recreates the fragment.
 */
class SleepTimerSettingsDialog(val audioPlaybackController: AudioPlaybackController? = null) : BottomSheetDialogFragment() {

    /**
     * The view model is created with the fragment instance and holds the controller passed to the
     * constructor. A fragment recreated by the system has no controller, so it has none.
     */
    private val viewModel = audioPlaybackController?.let { SleepTimerSettingsViewModel(it) }

    /**
     * Looked up in onViewCreated. It stays null if the layout has no view with that id, and then
     * no content is set.
     */
    private var composeView: ComposeView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.compose_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without a controller, the sheet closes instead of showing.
        val viewModel = viewModel ?: return dismiss()
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // Sizing to content and starting expanded shows the whole list at once, without a
            // half-open peek state that needs dragging.
            isFitToContents = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        composeView = view.findViewById(R.id.compose_view)

        composeView?.apply {
            // Ties disposal of the composition to the fragment's view lifecycle rather than to
            // window detachment, so the content lives exactly as long as this view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )
            setContent {
                HrradioandroidTheme {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 20.dp),
                            text = "Sleeptimer",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = TextStyle(
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        // The stop entry is an option with zero minutes, which
                        // SleepTimerOptionView labels "Aus". Tapping it stops the timer instead of
                        // starting one.
                        if (viewModel.showStopOption) {
                            SleepTimerOptionView(
                                sleepTimerOption = SleepTimerOption(0),
                                onClick = {
                                    viewModel.stopSleepTimer()
                                    dismiss()
                                },
                            )
                        }
                        // Rows keep the order of settingsOptions. Each tap starts that option's
                        // timer and then closes the sheet.
                        viewModel.settingsOptions.forEach { option ->
                            SleepTimerOptionView(
                                sleepTimerOption = option,
                                onClick = {
                                    viewModel.startSleepTimer(option)
                                    dismiss()
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun SleepTimerOptionView(
    sleepTimerOption: SleepTimerOption,
    onClick: () -> Unit,
) {
    // clickable comes before the padding modifiers, so the tap area covers the full-width row
    // including its padding.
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
