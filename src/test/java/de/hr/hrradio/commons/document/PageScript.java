package de.hr.hrradio.commons.document;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's side of a document WebView. Robolectric's WebView loads nothing and runs no
 * JavaScript: the WebView's own callbacks (page finished, a link tapped) are made here as the
 * WebView would make them, the page's script calls the bridge the app registered ("Android"), and
 * the app's evaluateJavascript calls are answered with what the script returns for the page the
 * stand-in backend serves at the loaded URL.
 */
public final class PageScript {

    /** Keeps each evaluateJavascript callback until the test answers it. */
    @Implements(WebView.class)
    public static class ShadowScriptWebView extends ShadowWebView {
        /**
         * Each entry is {script, callback}. Answered entries are removed, and unanswered ones stay
         * for the life of the shadow.
         */
        private final List<Object[]> pending = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Robolectric keeps its own record of the script as well.
            super.evaluateJavascript(script, callback);
            // A null callback can never be answered, so it is not kept.
            if (callback != null) {
                pending.add(new Object[] {script, callback});
            }
        }
    }

    public final WebView webView;
    public final String html;

    private PageScript(WebView webView, String html) {
        this.webView = webView;
        this.html = html;
    }

    /** The WebView in the activity's view tree, with the page the stand-in serves at its URL. */
    public static PageScript of(View root) throws Exception {
        WebView webView = find(root);
        // The page is fetched from the URL the WebView was told to load. If nothing is served
        // there this throws, which is what unserved is for.
        try (InputStream in = new URL(webView.getUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The page is always decoded as UTF-8, whatever the response declares.
            return new PageScript(webView, out.toString(StandardCharsets.UTF_8));
        }
    }

    /** The WebView in the activity's view tree, for a page no server answers. */
    public static PageScript unserved(View root) {
        // With empty html, element throws and linkAttribute returns null.
        return new PageScript(find(root), "");
    }

    /**
     * The search is depth-first and returns the first WebView in child order, or null if there is
     * none.
     */
    public static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The WebView has loaded the page. */
    public void pageFinished() {
        // The client is called directly, so this throws if the app never set a WebViewClient.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    /** The user taps a link: the WebView asks its client whether the app takes it over. */
    @SuppressWarnings("deprecation")
    public boolean tapLink(String url) {
        // Only the String overload is called, so the app's link handling has to be reached through
        // it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page's script calls Android.method(args), on the WebView's bridge thread. */
    public void callBridge(String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        // The first declared method with that name is used, and overloads are not told apart.
        // Inherited methods are not found. Arguments that do not fit make invoke throw, and that
        // exception is rethrown below.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // The bridge class may be private or nested.
                m.setAccessible(true);
                Exception[] failure = new Exception[1];
                // The call runs on a non-main thread, as real bridge calls do, and join makes it
                // blocking. Work the app posts to the main looper still needs a wait by the host.
                Thread thread = new Thread(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Exception e) {
                        // An exception cannot leave run(), so it is carried out. Anything the app
                        // throws arrives wrapped in an InvocationTargetException.
                        failure[0] = e;
                    }
                }, "JavaBridge");
                thread.start();
                thread.join();
                if (failure[0] != null) {
                    throw failure[0];
                }
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Answers the latest pending script containing scriptPart with the JavaScript value (a string
     * or null), encoded as evaluateJavascript hands it over (JSON, "/" not escaped).
     */
    @SuppressWarnings("unchecked")
    public void answer(String scriptPart, String value) {
        ShadowScriptWebView shadow = extract(webView);
        // The search runs newest first, so a script sent more than once answers its latest call,
        // and older calls stay pending.
        for (int i = shadow.pending.size() - 1; i >= 0; i--) {
            Object[] call = shadow.pending.get(i);
            if (((String) call[0]).contains(scriptPart)) {
                shadow.pending.remove(i);
                ((ValueCallback<String>) call[1]).onReceiveValue(
                        value == null ? "null" : JSONObject.quote(value).replace("\\/", "/"));
                return;
            }
        }
        throw new AssertionError("no pending script with " + scriptPart);
    }

    /** The text of the page's element with that id (its innerHTML). */
    public String element(String id) {
        // The id must be the tag's last attribute. The match is non-greedy up to the first "</",
        // so a nested tag ends the text there.
        Matcher m = Pattern.compile("id=\"" + Pattern.quote(id) + "\">(.*?)</", Pattern.DOTALL).matcher(html);
        if (!m.find()) {
            throw new AssertionError("no element " + id);
        }
        return m.group(1);
    }

    /** The attribute of the page's first link with that href, or null. */
    public String linkAttribute(String href, String name) {
        // The href must be the link's first attribute and must match exactly. Only the attributes
        // after it are searched.
        Matcher link = Pattern.compile("<a href=\"" + Pattern.quote(href) + "\"([^>]*)>").matcher(html);
        if (!link.find()) {
            return null;
        }
        Matcher attribute = Pattern.compile(Pattern.quote(name) + "=\"([^\"]*)\"").matcher(link.group(1));
        return attribute.find() ? attribute.group(1) : null;
    }

    /** JavaScript's encodeURI. */
    public static String encodeUri(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask undoes the byte's sign, so every byte of a multibyte character is at least
            // 0x80 and is always escaped.
            char c = (char) (b & 0xff);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,#".indexOf(c) >= 0)) {
                out.append(c);
            } else {
                // For example, "ä b" becomes "%C3%A4%20b".
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }
}
