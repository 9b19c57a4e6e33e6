/*
 * Hands a WebView file-chooser result callback to whoever picks the files.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface DocumentWebUploadListener {
    void handleFileChooser(final ValueCallback<Uri[]> valueCallback);
}
