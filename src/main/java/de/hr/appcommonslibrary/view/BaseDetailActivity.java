package de.hr.appcommonslibrary.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.networking.view.ProgressBarInjector;

/**
 * Base of the detail screens: sets the subclass's layout and uses its toolbar as action bar. The
 * activity needs a NoActionBar theme.
 */
public abstract class BaseDetailActivity extends AppCompatActivity implements ShareProgressDisplayable {

    private ProgressBarInjector shareProgressBarInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a Toolbar with id toolbar. The lookup has to follow
        // setContentView so findViewById can find it.
        setContentView(getLayoutRessourceId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created here, before the first onResume calls dismissProgressBar on it.
        shareProgressBarInjector = new ProgressBarInjector(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the share chooser.
        shareProgressBarInjector.dismissProgressBar();
    }

    /**
     * Covers the screen with a spinner until the activity is resumed again.
     */
    @Override
    public void showShareProgress() {
        shareProgressBarInjector.showProgressBar();
    }

    protected abstract Integer getLayoutRessourceId();
}
