/*
 * Keeps the set of external service content types the user has agreed to load in the app's default
 * SharedPreferences. Each change reads the stored set, builds a new LinkedHashSet and writes it
 * back under a single key. Confirmation checks compare a teaser's content type string against that
 * set.
 */
package de.hr.appcommonslibrary.sophora.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DSGVOUserSettings {

    // Confirmed contents for DSGVO
    public static String CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES = "DSGVOUserSettings.confirmedExternalServiceContentTypes";

    private final Context context;

    public DSGVOUserSettings(Context context) {
        this.context = context;
    }

    public boolean isFromUserConfirmed(ExternalServiceTeaser externalServiceTeaser) {
        Set<String> values = getConfirmedExternalServiceTypes();
        // With nothing stored the set is empty, so every teaser counts as not confirmed.
        return values.contains(externalServiceTeaser.getContentTypeString());
    }

    public Set<String> getConfirmedExternalServiceTypes(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getStringSet(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, Collections.emptySet());
    }

    public void setConfirmedExternalServiceContentTypes(Set<String> contentTypes) {
        saveList(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, contentTypes);
    }

    public void addExternalServiceUserConfirmation(String contentTypeName) {
        addExternalServiceTypeToPreferences(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, contentTypeName);
    }

    public void removeExternalServiceUserConfirmation(String contentTypeName) {
        // The set returned by SharedPreferences must not be modified, so it is copied before the
        // removal; removing an absent type just rewrites the same set.
        LinkedHashSet<String> confirmedExternalServiceTypes = new LinkedHashSet<>(getConfirmedExternalServiceTypes());
        confirmedExternalServiceTypes.remove(contentTypeName);
        saveList(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, confirmedExternalServiceTypes);
    }

    private void addExternalServiceTypeToPreferences(String shownDocumentsKey, String externalServiceContentType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> items = new ArrayList<>(prefs.getStringSet(shownDocumentsKey, Collections.emptySet()));
        // Adding a type that is already stored puts a duplicate in the list, but saveList turns it
        // into a set, so {"a"} plus "a" is saved as {"a"}.
        items.add(externalServiceContentType);
        saveList(shownDocumentsKey, items);
    }

    private void saveList(String shownDocumentsKey, Collection<String> items) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(shownDocumentsKey, new LinkedHashSet<String>(items));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read already sees the new set.
        editor.apply();
    }
}
