package de.hr.hrradio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import de.hr.hrradio.base.view.RootActivity;

/**
 * The start: the stand-in backend, then MyApplication and RootActivity under Robolectric as
 * Android would run them, then the user's steps from the system property "steps", separated by
 * ";": tap:ID_OR_TEXT, wait:SECONDS, back, swipe:X1,Y1,X2,Y2, print, screenshot:FILE.png.
 * Without steps it prints the first screen once the config has loaded.
 * Run through the README's start command (not part of the test suite: its name ends in no Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The German locale makes texts like "Weiter" match, and the fixed size makes swipe
     * coordinates repeatable.
     */
    @Test
    public void start() throws Exception {
        // Android draws every frame; views that end their animations only when drawn (the
        // pull-to-refresh spinner) need Robolectric's real drawing.
        ShadowView.setUseRealDrawTraversals(true);
        // Backend first, so the config URL is set before the device and the activity read it.
        AppHost host = new AppHost().startBackend().prepareDevice();
        try {
            host.launch(RootActivity.class);
            // Gives the config time to load before the first step.
            host.waitSeconds(3);
            String steps = System.getProperty("steps", "").trim();
            if (steps.isEmpty()) {
                steps = "print";
            }
            for (String step : steps.split(";")) {
                // The limit of 2 keeps later colons in the argument: "tap:A:B" taps "A:B".
                String[] parts = step.trim().split(":", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                System.out.println("> " + step.trim());
                switch (parts[0]) {
                    case "tap": host.tap(arg); break;
                    case "wait": host.waitSeconds(Double.parseDouble(arg)); break;
                    case "back": host.back(); break;
                    case "print": System.out.print(host.screen()); break;
                    case "screenshot": host.screenshot(arg); break;
                    case "swipe":
                        // Needs four comma-separated numbers; fewer throw before the swipe starts.
                        String[] p = arg.split(",");
                        host.swipe(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                        break;
                    // An unknown step ends the run; earlier steps have already taken effect.
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
            }
        } finally {
            // Runs even if a step throws, so the backend and service are always stopped.
            host.shutdown();
        }
    }
}
