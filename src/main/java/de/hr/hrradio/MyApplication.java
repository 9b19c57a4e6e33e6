/*
 * Application subclass that at startup restores cached service URLs, keeps the application context
 * in a static field, creates one Tracking instance and migrates stored transport-route
 * preferences. The playback controller is set from outside and read back through get(Context).
 */
package de.hr.hrradio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.tracking.Tracking;
import de.hr.hrradio.traffic.model.api.TransportRouteUserPreferenceMigrator;

public class MyApplication extends Application {

	private static Context context;
	private AudioPlaybackController audioPlaybackController;
	private Tracking tracking;

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceUrlLoader.getInstance().initFromCache(getApplicationContext());
		MyApplication.context = getApplicationContext();
		this.tracking = new Tracking(getApplicationContext());
		// Reads the static context assigned two lines above, so it has to stay after that
		// assignment.
		TransportRouteUserPreferenceMigrator.migrateDeprecatedTransportRouteIDsToJSONFormat(context);
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}

	public AudioPlaybackController getAudioPlaybackController() {
		return audioPlaybackController;
	}

	public void setAudioPlaybackController(AudioPlaybackController audioPlaybackController) {
		this.audioPlaybackController = audioPlaybackController;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public static MyApplication get(Context context) {
		// Only an Activity yields the instance; any other context, including the application
		// context, gives null.
		if(context instanceof Activity) {
			return ((MyApplication)((Activity) context).getApplication());
		} else {
			return null;
		}
	}
}
