/*
 * Builds the app's "Mehr" screen from the preference XML and gives each entry its behaviour: it
 * opens web documents, opens Play Store pages, shows a feedback dialog, fills in the version and
 * toggles the background-restriction hint. onCreatePreferences fills the screen before
 * onViewCreated runs init(), so every findPreference lookup there can find its entry. Document and
 * contact URLs come from ServiceUrlLoader.URL_CONFIG, and an entry whose URL is null gets no click
 * action. Icons are tinted with the selected station's link colour; the fragment registers as a
 * station listener in init() and unregisters in onDestroyView, re-tinting on each station change.
 */
package de.hr.hrradio.more.view

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat

import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.BuildConfig
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.commons.document.DocumentWebActivity
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil

class MoreFragment : PreferenceFragmentCompat(), RootFragment, RadioStationManager.RadioStationChangeListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val util = DpPixelUtil(context)
        // Falls back to 0 when the host is not a RootActivity or has no bottom navigation; a
        // navigation bar that has not been laid out yet also reports height 0.
        val bottomTabBarHeight = (activity as? RootActivity)?.bottomNavigationView?.height?:0
        // Keeps the last entries clear of the tab bar, e.g. at density 2 with a 112px bar: 140 +
        // 112 = 252px of bottom padding.
        val bottomPadding = util.dpToPx(70) + bottomTabBarHeight
        val layout = super.onCreateView(inflater, container, savedInstanceState)

        layout.setBackgroundColor(context?.resources?.getColor(R.color.background)?:Color.WHITE)
        // The top padding equals the navigation toolbar height so the list starts below it; the
        // unchecked cast to Activity needs the fragment to be attached here.
        layout.setPadding(util.dpToPx(10), WindowUtil(activity as Activity).getNavigationToolbarHeightInPx(), util.dpToPx(10), bottomPadding)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers a layout listener first, so tablet spacing is applied only after the views set
        // up by init() have been laid out.
        addTabletSupport()
        init()
    }

    override fun onResume() {
        super.onResume()
        (activity?.application as? MyApplication)?.tracking?.trackPageImpression(WandaLevel2.MORE.level2Value, "Mehr", null, "index")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preference_more)
    }

    override fun onDestroyView() {
        // Removed before super so no station callback tries to re-tint a screen whose view is
        // gone; this pairs with the registration in init(), which runs once per created view.
        RadioStationManager.getInstance().removeRadioStationListener(this)
        super.onDestroyView()
    }

    private fun init() {
        activity?.setTitle("Mehr")
        initTrackingPreference()
        initDocuments()
        initTechnicalContact()
        initGooglePlayLink()
        initHsPromo()
        initStationSwitchHelp()
        initVersion()
        initBackgroundRestrictionInfo()
        tintIcons()
        RadioStationManager.getInstance().addRadioStationChangeListener(this)
        (context as? RootActivity)?.setProgramDialWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        (context as? RootActivity)?.setToolbarWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun addTabletSupport() {
        // A one-shot listener: it unregisters on its first callback, so the large-screen spacing
        // is added once per view and not on every later layout pass.
        view?.getViewTreeObserver()?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //remove the listener
                view?.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)

                //now the views are drawn, we can modify the padding
                TabletSupportUtil.addSpaceForLargeScreen(context, view)
            }
        })
        listView.setVerticalScrollBarEnabled(false)
    }

    private fun tintIcons() {
        val station = RadioStationManager.getInstance().getSelectedStation()
        // A category key missing from the XML yields null, which the overload below treats as
        // having no preferences.
        tintIcons(getPreferenceScreen().findPreference<PreferenceCategory>("category_settings"), station.getLinkColor())
        tintIcons(getPreferenceScreen().findPreference<PreferenceCategory>("category_help"), station.getLinkColor())
        tintIcons(getPreferenceScreen().findPreference<PreferenceCategory>("category_feedback"), station.getLinkColor())
        tintIcons(getPreferenceScreen().findPreference<PreferenceCategory>("category_other"), station.getLinkColor())
    }

    private fun tintIcons(preferenceCategory: PreferenceCategory?, colorResId:Int) {
        // A null category gives a count of 0, so the loop is skipped.
        val preferenceCount = preferenceCategory?.preferenceCount?:0
        for (i in 0 until preferenceCount) {
            val p = preferenceCategory?.getPreference(i)
            if(p!=null) {
                tintIcon(p, colorResId)
            }
        }
    }

    private fun tintIcon(preference: Preference, colorResId:Int) {
        // Preferences without an icon are left unchanged.
        val drawable = preference.icon ?: return
        // The wrapped drawable is tinted and then assigned back, because setting the tint on the
        // wrapper alone would not change what the preference shows.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        // colorResId is a colour resource id from the station, resolved here; without a context
        // the tint falls back to white.
        DrawableCompat.setTint(wrappedDrawable, context?.resources?.getColor(colorResId)?:Color.WHITE)
        preference.icon = wrappedDrawable
    }

    private fun initTrackingPreference() {
        val preference: Preference? = findPreference("tracking.userAccepted")
        preference?:return
        // Returning true lets the new switch value be stored; only switching tracking off has a
        // side effect, which ends running tracking sessions, and switching it on does nothing
        // extra here.
        preference.setOnPreferenceChangeListener { preference, newValue ->
            val tracking = (context as? Activity)?.application?.let { it as? MyApplication }?.getTracking()

            if (newValue is Boolean && newValue == false && tracking != null) {
                tracking.terminateSessions()
            }
            true
        }
    }

    private fun initStationSwitchHelp() {
        val preference = findPreference<Preference>("more.help.stationSwitch") ?: return
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            if(context!=null) {
                context?.startActivity(Intent(context, StationSwitchHelpActivity::class.java))
            }
            true
        }
    }

    private fun initTechnicalContact() {
        val preference = findPreference<Preference>("more.technicalContact") ?: return
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            showTechnicalContactOptions()
            true
        }
    }

    private fun initGooglePlayLink() {
        val googlePlayLinkPreference = findPreference<Preference>("more.googlePlayLink")
        val stationForFlavor = RadioStationManager.getInstance().getStationForBuildFlavor()
        // The title is built from the build-flavour station (not the selected one), e.g. "<title>
        // App in Google Play bewerten", and is set through a safe call before the null check.
        googlePlayLinkPreference?.setTitle(stationForFlavor.getTitle()+ " App in Google Play bewerten")
        googlePlayLinkPreference?:return
        googlePlayLinkPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID))
            // Restricting the intent to the Play Store package sends the URL to that app instead
            // of letting a browser handle it.
            i.setPackage("com.android.vending")
            startActivity(i)
            true
        }
    }

    private fun initHsPromo() {
        val googlePlayLinkPreference = findPreference<Preference>("more.hsAppPromo") ?: return
        googlePlayLinkPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            val i = Intent(Intent.ACTION_VIEW)
            // The same Play Store pattern as above, but for a fixed app id.
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.hr.hessenschau"))
            i.setPackage("com.android.vending")
            startActivity(i)
            true
        }
    }

    private fun initDocuments() {
        // URL_CONFIG or any nested section may be null; each entry is wired only if its own URL
        // resolves.
        addOpenDocumentAction("more.help.faq", ServiceUrlLoader.URL_CONFIG?.infoDocuments?.faq)
        addOpenDocumentAction("more.help.regiostream", ServiceUrlLoader.URL_CONFIG?.infoDocuments?.regionalStreams)
        addOpenDocumentAction("more.help.sleeptimer", ServiceUrlLoader.URL_CONFIG?.infoDocuments?.sleeptimer)
        addOpenDocumentAction("more.impressum", ServiceUrlLoader.URL_CONFIG?.infoDocuments?.imprint)
        addOpenDocumentAction("more.opensource", ServiceUrlLoader.URL_CONFIG?.infoDocuments?.openSource)
        addOpenDocumentAction("more.contact.hr1", ServiceUrlLoader.URL_CONFIG?.contact?.hr1)
        addOpenDocumentAction("more.contact.hr2", ServiceUrlLoader.URL_CONFIG?.contact?.hr2)
        addOpenDocumentAction("more.contact.hr3", ServiceUrlLoader.URL_CONFIG?.contact?.hr3)
        addOpenDocumentAction("more.contact.hr4", ServiceUrlLoader.URL_CONFIG?.contact?.hr4)
        addOpenDocumentAction("more.contact.hrinfo", ServiceUrlLoader.URL_CONFIG?.contact?.hrinfo)
        addOpenDocumentAction("more.contact.youfm", ServiceUrlLoader.URL_CONFIG?.contact?.youfm)
    }

    private fun addOpenDocumentAction(preferenceKey: String, htmlDocumentUrl: String?) {
        // With no URL the method returns before looking up the preference, so that entry stays
        // without a click listener.
        htmlDocumentUrl?:return
        val preference = findPreference<Preference>(preferenceKey) ?: return
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            openDocument(htmlDocumentUrl)
            true
        }
    }

    private fun initVersion() {
        val preference = findPreference<Preference>("more.version") ?: return
        preference.setTitle("Version " + getVersionName())
    }

    private fun initBackgroundRestrictionInfo() {
        // ActivityManager.isBackgroundRestricted exists only from API 28, so older devices always
        // hide the hint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A missing service or context gives null, which the comparison below treats like "not
            // restricted".
            val backgroundRestricted = ((context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager))?.isBackgroundRestricted
            if(backgroundRestricted == true) {
                findPreference<Preference>("background.restrictionCheck")?.isVisible = true
            } else {
                findPreference<Preference>("background.restrictionCheck")?.isVisible = false
            }
        } else {
            findPreference<Preference>("background.restrictionCheck")?.isVisible = false
        }
    }

    private fun openDocument(webviewUrl: String) {
        val context = context ?: return
        // The selected station and its site id are read at click time, so the tracking data
        // follows the current station and not the one from when the listener was set.
        context.startActivity(DocumentWebActivity.createOpenIntent(context, webviewUrl, null, true, WandaLevel2.MORE.getLevel2Value(), RadioStationManager.getInstance().getSelectedStation().getAtInternetSiteId()))
    }

    private fun showTechnicalContactOptions() {
        context?:return
        // The order of options must match the indices in the when below: 0 opens the form, 1 sends
        // mail, and any other index copies the address.
        val options = arrayOf<CharSequence>("Kontaktformular", "E-Mail an " + ServiceUrlLoader.URL_CONFIG?.contactEmail, "E-Mail in Zwischenablage kopieren")
        AlertDialog.Builder(context!!)
                .setTitle("Feedback zur App")
                .setItems(options
                ) { dialog, which ->
                    when (which) {
                        0 -> openTechnicalContactForm()
                        1 -> sendTechnicalContactMail()
                        else -> copyTechnicalContactEmailToClipboad()
                    }
                }
                .show()
    }

    private fun sendTechnicalContactMail() {
        try {
            val station = RadioStationManager.getInstance().getSelectedStation()
            // The message/rfc822 type limits the chooser to mail apps; an exception while starting
            // the intent falls back to the web feedback form.
            val email = Intent(Intent.ACTION_SEND)
            /* Fill it with Data */
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf(ServiceUrlLoader.URL_CONFIG?.contactEmail))
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback zur Radio-App - " + station.getTitle())
            email.putExtra(Intent.EXTRA_TEXT, "")
            email.setType("message/rfc822")
            startActivity(email)
        } catch (e: Exception) {
            openTechnicalContactForm()
        }
    }

    private fun openTechnicalContactForm() {
        // Does nothing when the config or its feedback form URL is missing.
        ServiceUrlLoader.URL_CONFIG?.infoDocuments?.feedbackForm?.let{ openDocument(it)}
    }

    private fun copyTechnicalContactEmailToClipboad() {
        val email = ServiceUrlLoader.URL_CONFIG?.contactEmail
        val clipboard = (context?.getSystemService(Context.CLIPBOARD_SERVICE)) as? ClipboardManager
        // The address is used both as the clip label and as its text.
        val clip = ClipData.newPlainText(email, email)
        clipboard?.setPrimaryClip(clip)
        // The toast appears even if no clipboard service was found.
        Toast.makeText(context, email + " in Zwischenablage kopiert", Toast.LENGTH_SHORT).show()
    }

    private fun getVersionName(): String {
        try {
            // Every failure path ends in an empty string, so the version entry then reads "Version
            // " with nothing after it.
            val packageName = activity?.packageName?: return ""
            val packageManager = activity?.packageManager
            // Lookup exceptions are caught below and logged; a null versionName also returns "".
            return packageManager?.getPackageInfo(packageName, 0)?.versionName?: return ""
        } catch (e: Exception) {
            Log.e(MoreFragment::class.java.name, "Version konnte nicht ermittelt werden", e)
        }
        return ""
    }

    override fun onStationChange(station: Station) {
        // Called by RadioStationManager after the selected station changes; re-tinting picks up
        // the new station's link colour.
        tintIcons()
    }

    override fun needsRootTabLayout(): Boolean {
        return false
    }
}
