package de.hr.hrradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.media.MediaBrowserService;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import de.hr.hrradio.commons.audiostreaming.service.AudioService;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import standin.StandInBackend;

/**
 * The host's part that Android does for the app under Robolectric: the stand-in backend and the
 * config URL, the service binding, media decoders, the activity stack, and a user's steps (tap,
 * wait, back, swipe, print the screen, screenshot).
 */
public class AppHost {

    /**
     * Robolectric's one Application for the test; every system service and shadow below is reached
     * through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity stack, bottom first; top() is the last entry, and back() pops it.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public StandInBackend backend;
    public AudioService audioService;
    /** The metadata the app's media session last gave the system (what its media controls show). */
    public volatile MediaMetadata sessionMetadata;
    /** Intents the app started that no activity of the app takes (share, browser, ...). */
    public final List<Intent> otherIntents = new ArrayList<>();
    private ServiceController<AudioService> serviceController;

    /** Each host is a new app process: the selected station starts from the build's default again. */
    public AppHost() {
        // The station manager is a process-wide singleton that outlives a host within the same
        // test JVM, so it is reset here.
        RadioStationManager stations = RadioStationManager.getInstance();
        stations.selectedStation = stations.getStationForBuildFlavor();
    }

    /** The stand-in's data with one file's content replaced, for the backend started next. */
    public AppHost dataWith(String file, String content) throws IOException {
        // Files are copied, not linked, so the replaced file never touches stubs/data; the path is
        // relative to the working directory.
        File data = Files.createTempDirectory("standin-data").toFile();
        // deleteOnExit deletes in reverse order of registration, so the directory, registered
        // first, is deleted after its files and is empty by then.
        data.deleteOnExit();
        for (File original : new File("stubs/data").listFiles()) {
            Files.copy(original.toPath(), new File(data, original.getName()).toPath());
            new File(data, original.getName()).deleteOnExit();
        }
        // Overwrites the copied file of that name, or adds it if stubs/data has none.
        Files.writeString(new File(data, file).toPath(), content);
        // Read only when a backend starts, so this must come before startBackend(); shutdown()
        // clears it again.
        System.setProperty("standin.data", data.getPath());
        return this;
    }

    /** How many station change listeners the app has registered on its station manager. */
    public static int stationListeners() {
        // Reads a private field by name; renaming it in RadioStationManager breaks this at run
        // time.
        List<?> listeners = ReflectionHelpers.getField(RadioStationManager.getInstance(), "radioStationChangeListeners");
        return listeners.size();
    }

    /** Starts the stand-in backend and points the app's config URL at it. */
    public AppHost startBackend() throws IOException {
        backend = StandInBackend.start(0);
        // Must be set before launch(), because the app reads the config URL when it starts.
        System.setProperty("configUrl", backend.configUrl());
        return this;
    }

    /**
     * Android creates a bound service on bindService and hands its binder over; Robolectric needs
     * the service and its binder for the component. Also registers decoders for the stream's
     * audio, as a device has them, and the system's media session service.
     */
    public AppHost prepareDevice() {
        // Installed before the service is created, so a session that the service creates in
        // onCreate goes through the wrapped manager.
        installMediaSessionService(app.getSystemService(MediaSessionManager.class));
        serviceController = Robolectric.buildService(AudioService.class).create();
        audioService = serviceController.get();
        // Registered before any activity launches, so the app's bindService finds this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        // AAC carries 1024 samples per frame, and MPEG audio layer III carries 1152.
        registerDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 1024);
        registerDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, 1152);
        return this;
    }

    /**
     * Android's media session service hands a controller's commands (play, stop, custom actions,
     * the compat library's commands) to the session's callback; Robolectric's stand-in drops them.
     */
    private void installMediaSessionService(MediaSessionManager manager) {
        ISessionManager robolectric = ReflectionHelpers.getField(manager, "mService");
        // Only createSession is answered here; every other call goes to Robolectric's manager.
        // a[1] is the session callback in this binder method's argument order.
        ReflectionHelpers.setField(manager, "mService", binderProxy(ISessionManager.class, (m, a) ->
                m.getName().equals("createSession") ? sessionFor((ISessionCallback) a[1]) : m.invoke(robolectric, a)));
    }

    /** The session's side; its controller calls X or sendX(packageName, args) as the callback's onX(packageName, pid, uid, args). */
    private Object sessionFor(ISessionCallback callback) {
        Object controller = binderProxy(ISessionController.class, (m, a) -> {
            if (m.getName().equals("sendMediaButton")) {
                // A media key (the notification's actions) reaches the session as a media button intent.
                callback.onMediaButtonFromController((String) a[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]));
                return true;
            }
            // For example, "play" becomes "onPlay", and "sendCustomAction" becomes
            // "onSendCustomAction", then "onCustomAction".
            String name = ("on" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1)).replace("onSend", "on");
            for (Method target : ISessionCallback.class.getMethods()) {
                // The callback takes two more arguments than the controller call: pid and uid
                // after the package name. Proxies pass null for no-argument calls, and those are
                // not forwarded.
                if (target.getName().equals(name) && a != null && target.getParameterCount() == a.length + 2) {
                    Object[] args = new Object[a.length + 2];
                    args[0] = a[0];
                    args[1] = Process.myPid();
                    args[2] = Process.myUid();
                    // Example: (pkg, x, y) becomes (pkg, pid, uid, x, y).
                    System.arraycopy(a, 1, args, 3, a.length - 1);
                    return target.invoke(callback, args);
                }
            }
            // Controller calls with no matching callback do nothing; binderProxy turns the null
            // into the return type's default.
            return null;
        });
        return binderProxy(ISession.class, (m, a) -> {
            if (m.getName().equals("setMetadata")) {
                // Set from whatever thread the app updates its session on, and read by the test
                // thread, hence the volatile field.
                sessionMetadata = (MediaMetadata) a[0];
            }
            // Apart from getController and setMetadata, session calls are accepted and ignored.
            return m.getName().equals("getController") ? controller : null;
        });
    }

    private interface Call {
        Object invoke(Method method, Object[] args) throws Exception;
    }

    /** A binder interface answering with call (asBinder answered here, default values for null). */
    @SuppressWarnings("unchecked")
    private static <T> T binderProxy(Class<T> type, Call call) {
        // One Binder per proxy, so asBinder is stable across calls.
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered locally rather than passed to call: equality is
                // identity, and toString is the interface name.
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object result = m.getName().equals("asBinder") ? binder : call.invoke(m, a);
            Class<?> r = m.getReturnType();
            // A Proxy handler returning null for a primitive return type throws, so null becomes
            // the type's default, such as false or 0.
            return result == null && r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : result;
        });
    }

    /** A decoder giving one frame of 16-bit silence per coded frame, so the audio clock runs as on a device. */
    private static void registerDecoder(String mime, int samplesPerFrame) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host." + mime)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .build())
                .build());
        ShadowMediaCodec.addDecoder("host." + mime, new ShadowMediaCodec.CodecConfig(64000, 64000, new ShadowMediaCodec.CodecConfig.Codec() {
            int channels = 2;

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Formats without a channel count are treated as stereo.
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Each input buffer counts as one coded frame, and its bytes are only consumed;
                // empty input gives no output.
                if (in.hasRemaining()) {
                    in.position(in.limit());
                    // Example: stereo AAC gives 1024 × 2 × 2 = 4096 bytes of zeros, and stereo
                    // MPEG gives 1152 × 2 × 2 = 4608.
                    out.put(new byte[samplesPerFrame * channels * 2]);
                }
            }
        }));
    }

    /** A start after the first: the onboarding was passed then, so the app shows it no more. */
    public AppHost onboardingPassedBefore() {
        // commit() writes synchronously, so the value is stored before the next launch() reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showOnboarding", false).commit();
        return this;
    }

    /** Through the onboarding sheet of the first start, whose closing gives tracking consent. */
    public void passOnboarding() {
        // Matched as shown text, so these only work with the German resources.
        tap("Akzeptieren und weiter");
        tap("Weiter");
        tap("Weiter");
    }

    /** Starts the app's launcher activity as Android would. */
    public <T extends Activity> T launch(Class<T> activityClass) {
        // setup() takes the activity through create, start, resume and visible before returning.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        activities.add(controller);
        return controller.get();
    }

    public Activity top() {
        // Throws if nothing has been launched.
        return activities.get(activities.size() - 1).get();
    }

    /** Lets N seconds pass: the main looper runs, the app's background threads go on. */
    public void waitSeconds(double seconds) {
        long start = System.currentTimeMillis();
        // Example: 0.1 seconds gives total = 100 ms, about two rounds of 50 ms sleep.
        long total = (long) (seconds * 1000);
        long passed = 0;
        do {
            // The app's clock keeps pace with real time, however long a round here takes.
            long now = Math.min(System.currentTimeMillis() - start, total);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
            // Activities started while the looper ran are built in the same round, so later rounds
            // drive them too.
            followStartedActivities();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early, leaving the looper short of the
                // full time.
                Thread.currentThread().interrupt();
                return;
            }
        } while (passed < total);
        // Runs tasks that became due exactly at the end.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A press on a volume key: the system changes the music volume and writes it to its settings,
     * which tells the settings' observers.
     */
    public void volumeKey(int direction) {
        app.getSystemService(AudioManager.class).adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        // The observer callbacks are posted to the main looper, and the idle below runs them.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds, at most maxSeconds; true if it held. */
    public boolean waitUntil(BooleanSupplier condition, double maxSeconds) {
        long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
        // The condition is checked before each wait. It can return false after overshooting the
        // deadline by one 0.1 second wait.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitSeconds(0.1);
        }
        return true;
    }

    /** Activities the app started are created by the host; other intents are printed. */
    private void followStartedActivities() {
        Intent intent;
        // Drains every intent started since the last round, in order.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            // Intents without a component (implicit ones) and intents for other packages go to
            // otherIntents.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                    activities.add(Robolectric.buildActivity(cls, intent).setup());
                    System.out.println("-> started " + cls.getSimpleName() + " " + intent.getExtras());
                } catch (ClassNotFoundException e) {
                    // An in-package component that is not a loadable class fails the run rather
                    // than being skipped.
                    throw new IllegalStateException(e);
                }
            } else {
                otherIntents.add(intent);
                System.out.println("-> intent " + intent + " " + intent.getExtras());
            }
        }
    }

    public void back() {
        Activity activity = top();
        activity.onBackPressed();
        // Gives the activity time to finish before the check below.
        waitSeconds(0.2);
        // The last activity is never removed, so top() keeps working even after it finishes.
        if (activity.isFinishing() && activities.size() > 1) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
            activities.get(activities.size() - 1).resume();
        }
    }

    /** The shown windows: the top activity and its open dialogs, top most last. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        // Shown in show order, so the newest dialog is last, above the activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The top most shown window. */
    public View topWindow() {
        List<View> roots = roots();
        return roots.get(roots.size() - 1);
    }

    /**
     * A shown view by its id name or its visible text; dialogs are searched first. "A/B" is the
     * view B inside the view A.
     */
    public View find(String target) {
        int slash = target.indexOf('/');
        // slash > 0: a leading "/" is matched as plain text. Only the first "/" splits, so with
        // "A/B/C" the name "B/C" is matched inside A.
        if (slash > 0) {
            View outer = find(target.substring(0, slash));
            return outer == null ? null : find(outer, target.substring(slash + 1));
        }
        List<View> roots = roots();
        // From the top window down, so a dialog's view wins over one beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), target);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private View find(View view, String target) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The view itself is checked before its children, so a container wins over a descendant
        // with the same name.
        if (target.equals(idName(view)) || target.equals(text(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view as a finger would: down and up in its middle, on the nearest clickable view. */
    public void tap(String target) {
        View view = find(target);
        // Compose is searched only when no classic view matches.
        if (view == null && tapComposeText(target)) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("no shown view " + target);
        }
        // A view whose only child takes its taps (a listener on a full-size container)
        while (!view.isClickable() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        // Climbs to the nearest clickable ancestor; if none exists, the root gets the
        // performClick.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AbsListView) {
                // A list row: the list takes the tap as an item click.
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                waitSeconds(0.2);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        waitSeconds(0.2);
    }

    /** Taps a text that Compose shows (the sheets) in the middle of its node; false if none shows it. */
    private boolean tapComposeText(String target) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (ViewRootForTest compose : composeRoots(roots.get(i), new ArrayList<>())) {
                SemanticsNode node = composeTexts(compose).get(target);
                if (node != null) {
                    Rect bounds = node.getBoundsInRoot();
                    // Bounds are in the compose view's coordinates. Example: left 100 and right
                    // 300 give x = 200.
                    float x = (bounds.getLeft() + bounds.getRight()) / 2, y = (bounds.getTop() + bounds.getBottom()) / 2;
                    long down = SystemClock.uptimeMillis();
                    compose.getView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                    compose.getView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                    waitSeconds(0.2);
                    return true;
                }
            }
        }
        return false;
    }

    private static List<ViewRootForTest> composeRoots(View view, List<ViewRootForTest> found) {
        // Compose views nested inside a compose view are not searched separately, and hidden ones
        // are skipped.
        if (view instanceof ViewRootForTest && view.isShown()) {
            found.add((ViewRootForTest) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                composeRoots(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The texts of a Compose view's merged semantics nodes, in order, each with its node. */
    private static Map<String, SemanticsNode> composeTexts(ViewRootForTest compose) {
        Map<String, SemanticsNode> texts = new LinkedHashMap<>();
        // The list grows while it is iterated, which gives a breadth-first walk from the root.
        List<SemanticsNode> nodes = new ArrayList<>(List.of(compose.getSemanticsOwner().getRootSemanticsNode()));
        for (int i = 0; i < nodes.size(); i++) {
            List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(nodes.get(i).getConfig(), SemanticsProperties.INSTANCE.getText());
            if (text != null && !text.isEmpty()) {
                // Several text parts are joined with spaces. If two nodes show the same text, the
                // later node replaces the earlier, but the key keeps its first position.
                texts.put(text.stream().map(AnnotatedString::getText).collect(Collectors.joining(" ")), nodes.get(i));
            }
            nodes.addAll(nodes.get(i).getChildren());
        }
        return texts;
    }

    /** A finger moved over the top window from (x1, y1) to (x2, y2), in pixels. */
    public void swipe(float x1, float y1, float x2, float y2) {
        View root = topWindow();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves 20 ms apart, each a tenth further. Example: from (0, 400) to (0, 0), the
        // finger is at y = 360, 320, …, 0.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        // The up event comes 20 ms after the last move.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x2, y2, 0));
        waitSeconds(0.2);
    }

    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        for (View root : roots()) {
            print(root, 0, out);
        }
        return out.toString();
    }

    private void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = text(view);
        // Views without id or text are printed only for the window and its direct children; their
        // subtrees are still walked.
        if (id != null || text != null || depth < 2) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            out.append('\n');
        }
        // Compose texts are not views, so they are listed one level under their compose view.
        if (view instanceof ViewRootForTest) {
            for (String composeText : composeTexts((ViewRootForTest) view).keySet()) {
                out.append("  ".repeat(depth + 1)).append('"').append(composeText).append("\"\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the top window into a PNG file. */
    public void screenshot(String file) throws IOException {
        View root = topWindow();
        // createBitmap throws on a width or height of 0, which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String idName(View view) {
        // The top byte of a resource id is its package; generated view ids have 0 there and no
        // entry name.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) {
            // Views without their own text are found and printed by their content description.
            text = view.getContentDescription();
        }
        return text == null || text.length() == 0 ? null : text.toString();
    }

    public void shutdown() {
        // Activities are torn down from the top of the stack, then the service, then the backend.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        if (serviceController != null) {
            serviceController.destroy();
        }
        if (backend != null) {
            backend.shutdown();
        }
        // Clears the replaced data, so a later host's backend starts from stubs/data again.
        System.clearProperty("standin.data");
    }
}
