/*
 * Opened through createOpenIntent, whose extras onCreate reads back before it builds the toolbar
 * and DocumentWebView in code and loads the URL with tracking settings; a missing URL finishes the
 * activity at once. The activity then serves as the web view's listener: image taps open the
 * gallery, shares open a chooser, page media stops the radio, tracking parameters become page
 * impressions, and file inputs go through fileChooserLauncher. handleFileChooser and that launcher
 * share pendingUploadCallback, which holds at most one open request. Internal links open a further
 * instance of this activity with the same colours and tracking values.
 */
package de.hr.hrradio.commons.document

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity
import de.hr.appcommonslibrary.sophora.view.documentweb.AppearanceSettings
import de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebUploadListener
import de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebView
import de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebViewListener
import de.hr.appcommonslibrary.sophora.view.documentweb.TrackingSettings
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.tracking.Tracking
import java.io.Serializable

/**
 * Shows an HTML document page in the library's DocumentWebView, below a toolbar with back
 * navigation. Needs a NoActionBar theme.
 */
class DocumentWebActivity : AppCompatActivity(), DocumentWebViewListener, DocumentWebUploadListener {

    /**
     * Set in initLayout; when onCreate finishes early, Android skips onResume and onPause, so
     * those never touch it uninitialised.
     */
    private lateinit var documentWebView: DocumentWebView
    private lateinit var url: String
    private lateinit var level2: String
    private var useStationColors = false
    private var atiSiteId: Int? = null

    // Callback of the page's file input, waiting for the chooser's result.
    private var pendingUploadCallback: ValueCallback<Array<Uri>?>? = null

    /**
     * Registered as a property initialiser, since the Activity Result API requires registration
     * before the activity is started.
     */
    private val fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        val uris: Array<Uri>? = when {
            result.resultCode != Activity.RESULT_OK || data == null -> null
            // A multiple selection arrives as clip data, e.g. three picked files give an array of
            // three URIs; a single pick comes as data; a cancel or any other result code gives
            // null.
            data.clipData != null -> data.clipData!!.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
            data.data != null -> arrayOf(data.data!!)
            else -> null
        }
        // The callback is answered and then dropped, so a later result cannot reach a finished
        // request.
        pendingUploadCallback?.onReceiveValue(uris)
        pendingUploadCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a URL there is nothing to show.
        url = intent.getStringExtra(EXTRA_URL) ?: run { finish(); return }
        level2 = intent.getStringExtra(EXTRA_LEVEL2) ?: ""
        useStationColors = intent.getBooleanExtra(EXTRA_USE_STATION_COLORS, false)
        // Null when the intent carries no site id; hasExtra is checked because getIntExtra alone
        // would turn a missing id into 0.
        atiSiteId = if (intent.hasExtra(EXTRA_ATI_SITE_ID)) intent.getIntExtra(EXTRA_ATI_SITE_ID, 0) else null

        // initLayout must run first: it reads url for the internal domains and creates the
        // documentWebView that loadDocument uses.
        initLayout()
        // A missing title gives an empty toolbar title instead of the activity's label.
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        loadDocument()
    }

    private fun initLayout() {
        val toolbar = Toolbar(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@DocumentWebActivity, R.color.background))
            elevation = DpPixelUtil(this@DocumentWebActivity).dpToPxF(4)
        }

        // Station colours for the progress bar only when the caller asks for them.
        val appearanceSettings = if (useStationColors) {
            val station = RadioStationManager.getInstance().getSelectedStation()
            AppearanceSettings(ContextCompat.getColor(this, station.getLinkColor()), ContextCompat.getColor(this, R.color.background))
        } else {
            null
        }
        documentWebView = DocumentWebView(
            this,
            lifecycleScope,
            internalDomains(),
            resources.configuration.fontScale,
            appearanceSettings,
            false, // the app has no dark theme
            true,
        )
        documentWebView.setDocumentWebViewListener(this)
        // A link without a webview URL is ignored; others open another instance of this activity
        // with the same colours, level2 and site id, but no title.
        documentWebView.setInternalLinkListener { urlParams ->
            urlParams.webviewUrl?.let { startActivity(createOpenIntent(this, it, null, useStationColors, level2, atiSiteId)) }
        }
        documentWebView.setDocumentWebUploadListener(this)

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 lets the web view take all the space the toolbar leaves.
            addView(documentWebView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(layout)

        setSupportActionBar(toolbar)
        // The up arrow calls onSupportNavigateUp, which finishes this activity.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Links to the document's own host count as internal.
     */
    private fun internalDomains(): List<String> = listOfNotNull(Uri.parse(url).host)

    private fun loadDocument() {
        val tracking = MyApplication.get(this)?.tracking
        // Tracking is on only when the application and its tracking object exist and tracking is
        // allowed; a null anywhere turns it off.
        documentWebView.setTrackingSettings(
            TrackingSettings(
                atiSiteId = atiSiteId,
                atiSecondLevel = null,
                atiTrackingHost = Tracking.ATI_TRACKING_HOST_SSL,
                tracking = tracking?.isTrackingAllowed() == true,
                atiChapters = null,
                atiVisitorId = null,
            ),
        )
        // No data policy settings: the app keeps no such choices, so the page shows its own
        // privacy settings button.
        documentWebView.loadHtmlDocument(url)
    }

    override fun onResume() {
        super.onResume()
        documentWebView.restoreState()
    }

    override fun onPause() {
        // Playback is stopped before the web view's resources are released and its state stored;
        // onResume restores that state.
        documentWebView.stopMediaPlayback()
        documentWebView.releaseRessourcesAndStoreState()
        super.onPause()
    }

    override fun onSupportNavigateUp(): Boolean {
        // finish returns to whichever screen started this activity instead of a fixed parent.
        finish()
        return true
    }

    override fun handleImgClick(image: ImageTeaser) {
        val intent = Intent(this, ImageGalleryActivity::class.java)
        // ImageTeaser is Parcelable too; the gallery reads it as Serializable.
        intent.putExtra(ImageGalleryActivity.IntentParams.SINGLE_IMAGE, image as Serializable)
        startActivity(intent)
    }

    override fun onShare(sharedContent: String) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, sharedContent)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, "Teilen über"))
    }

    override fun onMediaPlaybackStarted() {
        // A video or audio on the page stops the radio, as teaser previews do.
        MyApplication.get(this)?.audioPlaybackController?.stop()
    }

    override fun onMediaPlaybackStopped() {
        // The radio is not resumed; the user starts it again.
    }

    override fun onPianoTrackingParams(pianoTrackingParams: Map<String, String>) {
        val tracking = MyApplication.get(this)?.tracking ?: return
        val page = pianoTrackingParams["page"]
        // Without a page name, the impression uses the document URL; otherwise the chapters prefer
        // the page_ keys, e.g. page "artikel" and chapter1 "news" give level2, "news", null,
        // "artikel".
        if (page.isNullOrEmpty()) {
            tracking.trackPageImpression(level2, url)
        } else {
            tracking.trackPageImpression(
                level2,
                pianoTrackingParams["page_chapter1"] ?: pianoTrackingParams["chapter1"],
                pianoTrackingParams["page_chapter2"] ?: pianoTrackingParams["chapter2"],
                page,
            )
        }
    }

    override fun handleFileChooser(valueCallback: ValueCallback<Array<Uri>?>) {
        // An older request that never got an answer is closed first.
        pendingUploadCallback?.onReceiveValue(null)
        pendingUploadCallback = valueCallback
        val chooserIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        try {
            // launch throws ActivityNotFoundException when no app handles GET_CONTENT; the request
            // is then answered with null and cleared, so the page is not left waiting.
            fileChooserLauncher.launch(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            pendingUploadCallback = null
            valueCallback.onReceiveValue(null)
        }
    }

    /**
     * The extra keys are private, so createOpenIntent is the way to build an intent that onCreate
     * can read.
     */
    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_USE_STATION_COLORS = "useStationColors"
        private const val EXTRA_LEVEL2 = "level2"
        private const val EXTRA_ATI_SITE_ID = "atiSiteId"

        /**
         * @param useStationColors true shows the document in the selected station's colours
         * @param level2 tracking level 2 of the calling screen
         */
        @JvmStatic
        fun createOpenIntent(context: Context, url: String, title: String?, useStationColors: Boolean, level2: String, atiSiteId: Int?): Intent {
            val intent = Intent(context, DocumentWebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            // A null title and site id are left out, so onCreate falls back to an empty title and
            // a null site id.
            title?.let { intent.putExtra(EXTRA_TITLE, it) }
            intent.putExtra(EXTRA_USE_STATION_COLORS, useStationColors)
            intent.putExtra(EXTRA_LEVEL2, level2)
            atiSiteId?.let { intent.putExtra(EXTRA_ATI_SITE_ID, it) }
            return intent
        }
    }
}
