package de.hr.hrradio.commons.playlist.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TimeShiftedTrackNotifier;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * "Spielt" {@link TrackPushReceiver} und {@link TimeShiftedTrackNotifier} zusammen:
 * <p>
 * Kapselt alle Verwaltungsaufgaben der Tracks (Push, Datenfiller & Benachrichtigungen,...) für den Zugriff
 * aus dem UI-Code.
 */
public class TrackManager
{

	private static final String LOG_TAG = "TrackManager";

	/**
	 * Initialer Default Delay-Wert für {@link TimeShiftedTrackNotifier}
	 */
	private static final long DEFAULT_DELAY = 25000L;

	/**
	 * Verzögerung des NoTrackDataEvents, wenn keine EPG-Daten für den Sender vorliegen
	 */
	private static final long NO_TRACK_DATA_EVENT_DEFAULT_DELAY_MS = 5 * 60 * 1000; // 5 minuten

	private final List<StationTracksListener> stationTracksListeners = new ArrayList<>();

	private final Context context;

	private final TrackPushReceiver trackPushReceiver = new TrackPushReceiver();

	private final Map<Station.StationID, TimeShiftedTrackNotifier> trackNotifier = new HashMap<>();

	private final StationGroupedTracks stationGroupedTracks = new StationGroupedTracks();

	private final EpgCache epgCache;

	private final Map<Station.StationID, Timer> noTrackDataEventTimer = new HashMap<>();

	public TrackManager(Context context)
	{
		this.epgCache = new EpgCache(context);
		this.context = context;
		init();
	}

	public void connectPushReceiver()
	{
		// Disconnecting first forces a fresh socket on every connect.
		disconnectPushReceiver();

		// Notifiers are set up before the socket opens, so stations get EPG dummy entries even if
		// no push message arrives.
		preInitTrackNotifier();
		// erzeugt die socket
		trackPushReceiver.connect();
	}

	/**
	 * Initialisiert TrackNotifier für alle Stationen, auch bevor Push-Daten eingetroffen sind.
	 */
	private void preInitTrackNotifier()
	{
		List<Station> stations = RadioStationManager.getInstance().getStations();
		for (Station station : stations)
		{
			TimeGroupedTracks timeGroupedTracks = new TimeGroupedTracks();
			timeGroupedTracks.setChannel(station.getId().websocketChannelName);
			initTrackNotifier(timeGroupedTracks);
		}
	}

	public void disconnectPushReceiver()
	{
		trackPushReceiver.disconnect();
	}

	private void init()
	{
		// empfängt Tracks von {@link TrackPushReceiver}
		trackPushReceiver.addTimeGroupedTracksListener(new TimeGroupedTracksListener()
		{
			@Override
			public void tracksChanged(TimeGroupedTracks timeGroupedTracks)
			{
				// Timeshift-Algorithmus bei jedem Eintreffen einer Playlist neu initialisieren
				initTrackNotifier(timeGroupedTracks);
			}
		});
	}

	private void initTrackNotifier(TimeGroupedTracks timeGroupedTracks)
	{
		// Assumes the station is set; push data is filtered for a station before it is passed on.
		final Station station = timeGroupedTracks.getStation();
		final Station.StationID stationID = station.getId();
		// UNKNOWN ignorieren
		timeGroupedTracks.remove(Arrays.<Track.Type>asList(Track.Type.UNKNOWN));

		// EPG laden und Dummy-Einträge ergänzen
		new BaseAsyncTask<Void, Void, List<RadioProgramTeaser>>()
		{

			@Override
			protected DataLoadingManager getDataReloadableManager()
			{
				return null;
			}

			@Override
			protected List<RadioProgramTeaser> doInBackgroundImpl(final Void parameter)
					throws Exception
			{
				// Runs off the UI thread because a cache miss loads over the network.
				return epgCache.getEPG(station.getId());
			}

			@Override
			protected void onSuccess(final List<RadioProgramTeaser> radioPrograms)
			{
				try
				{
					// A failing filler is logged and skipped so the notifier still receives the
					// tracks, without dummies.
					new DummyTrackFiller(context, radioPrograms, station).fillWithDummyTracks(timeGroupedTracks);
				}
				catch (Exception e)
				{
					Log.e(TrackManager.class.getName(), "Es konnten keine Dummy-Einträge erzeugt werden", e);
				}

				// Each successful load restarts the per-station fallback timer that reloads and
				// refills later.
				queueNoTrackDataEvent(station.getId());

				// Notifier bei Bedarf anlegen
				if (trackNotifier.get(stationID) == null)
				{
					trackNotifier.put(stationID, createTimeShiftedTrackNotifier(stationID));
				}
				trackNotifier.get(stationID).setTimeGroupedTracks(timeGroupedTracks);
			}
		}.execute();
	}

	// Erzeugt einen TimeShiftedTrackNotifier, dessen Änderungen an die StationTracksListener weitergereicht werden
	private TimeShiftedTrackNotifier createTimeShiftedTrackNotifier(final Station.StationID stationID)
	{
		// DEFAULT_DELAY wird schon im Konstruktor gesetzt:
		TimeShiftedTrackNotifier timeShiftedTrackNotifier = new TimeShiftedTrackNotifier(DEFAULT_DELAY);
		Log.d(LOG_TAG, "TimeShiftedTrackNotifier für " + stationID + " mit Delay " + DEFAULT_DELAY + " erzeugt.");

		timeShiftedTrackNotifier.addTimeGroupedTracksListener(new TimeGroupedTracksListener()
		{
			/**
			 * Empfängt direkt oder mit Verzögerung Playlistenänderungen.
			 * Hier muss der Code deswegen auf dem UI-Thread ausgeführt werden.
			 *
			 * @param timeGroupedTracksOfChannel TimeGroupedTracks
			 */
			@Override
			public void tracksChanged(final TimeGroupedTracks timeGroupedTracksOfChannel)
			{
				// Notifier callbacks may come from a timer thread; listener updates and the shared
				// map are handled on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{

					@Override
					public void run()
					{
						stationGroupedTracks.put(stationID, timeGroupedTracksOfChannel);
						firePlaylistChangeEvent();
					}
				});
			}
		});

		return timeShiftedTrackNotifier;
	}

	private void queueNoTrackDataEvent(final Station.StationID stationID)
	{
		// Cancelling first keeps at most one pending timer per station.
		cancelNoTrackDataEvent(stationID);

		Timer timer = new Timer();
		long delay = calcNoTrackDataEventDelay(stationID);
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				Log.i(TrackManager.class.getName(),
						stationID + ": reinit TimeShiftedTrackNotifier via NoTrackDataEvent");
				// Fires on the Timer thread and reuses the last pushed tracks for the station, or an
				// empty set for a station that never got a push.
				TimeGroupedTracks timeGroupedTracks = trackPushReceiver.getTimeGroupedTracks(stationID);
				if (timeGroupedTracks == null) {
					timeGroupedTracks = new TimeGroupedTracks();
					timeGroupedTracks.setChannel(stationID.websocketChannelName);
				}
				initTrackNotifier(timeGroupedTracks);
			}
		}, delay);
		noTrackDataEventTimer.put(stationID, timer);
		Log.i(TrackManager.class.getName(), stationID + ": NoTrackDataEvent queued for in " + delay + "ms");
	}

	/**
	 * The delay runs until the end of the last known future program, else until the live program
	 * ends, else 5 minutes. The result is negative if that end is already past.
	 */
	private long calcNoTrackDataEventDelay(Station.StationID stationId)
	{
		List<RadioProgramTeaser> epg = epgCache.getCachedEPG(stationId);
		RadioProgramTeaser lastAvailableFuture = RadioProgramUtil.findLastAvailableFuture(epg);
		if (lastAvailableFuture != null && lastAvailableFuture.getEndingMs() != null)
		{
			// Example: a program ending at now + 1200000 gives a 20 minute delay.
			return lastAvailableFuture.getEndingMs() - System.currentTimeMillis();
		}
		RadioProgramTeaser radioProgramTeaser = RadioProgramUtil.findLive(epg);
		if (radioProgramTeaser != null && radioProgramTeaser.getEndingMs() != null) // prüfe dies in jedem Fall (kann bei fehlerhafter Sophora null sein)
		{
			return radioProgramTeaser.getEndingMs() - System.currentTimeMillis();
		}
		// Fallback ohne EPG-Daten
		return NO_TRACK_DATA_EVENT_DEFAULT_DELAY_MS;
	}

	private void cancelNoTrackDataEvent(Station.StationID stationId)
	{
		Timer timer = noTrackDataEventTimer.get(stationId);
		if (timer != null)
		{
			timer.cancel();
			noTrackDataEventTimer.remove(stationId);
		}
	}

	/**
	 * Informiert alle Listener über änderung (aktualisierung) der Playlischt.
	 */
	private void firePlaylistChangeEvent()
	{
		for (StationTracksListener listener : stationTracksListeners)
		{
			listener.stationTracksChanged(stationGroupedTracks);
		}
	}

	/**
	 * Wird ausgelöst, wenn sich die Playliste ändert. Beispiel: UI-Updated bei einem neuen Sendungstitel.
	 */
	public void addStationTracksListener(StationTracksListener listener)
	{
		stationTracksListeners.add(listener);
	}

	/**
	 * @return stationGroupedTracks, leer aber nie null
	 */
	public StationGroupedTracks getStationGroupedTracks()
	{
		// Callers get the shared live instance, which is refilled in place on the main thread.
		return stationGroupedTracks;
	}

	/**
	 * @param stationID Station.StationID.id
	 * @param delayTime Long
	 */
	public void setNaturalDelay(Station.StationID stationID, long delayTime)
	{
		TimeShiftedTrackNotifier timeShiftedTrackNotifier = trackNotifier.get(stationID);
		if (timeShiftedTrackNotifier != null)
		{
			Log.d(LOG_TAG, "natural " + stationID + "-Delay " + delayTime + " ms");
			timeShiftedTrackNotifier.setNaturalDelay(delayTime);
		}
	}

	/**
	 * @param stationID Station.StationID.id
	 * @param delayTime Long
	 */
	public void setArtificialDelay(Station.StationID stationID, Long delayTime)
	{
		TimeShiftedTrackNotifier timeShiftedTrackNotifier = trackNotifier.get(stationID);
		if (timeShiftedTrackNotifier != null)
		{
			Log.d(LOG_TAG, "artificial " + stationID + "-Delay " + delayTime + " ms");
			timeShiftedTrackNotifier.setArtificialDelay(delayTime);
		}
	}

	public void resetArtificialDelays()
	{
		Collection<TimeShiftedTrackNotifier> timeShiftedTrackNotifiers = trackNotifier.values();
		for (TimeShiftedTrackNotifier timeShiftedTrackNotifier : timeShiftedTrackNotifiers)
		{
			// Null clears the artificial delay of every existing notifier.
			timeShiftedTrackNotifier.setArtificialDelay(null);
		}
	}

	public void releaseRessources()
	{
		disconnectPushReceiver();
		// Iterating over a copy because cancelNoTrackDataEvent removes keys from the map.
		for (Station.StationID stationId : new ArrayList<>(noTrackDataEventTimer.keySet()))
		{
			cancelNoTrackDataEvent(stationId);
		}
		for (TimeShiftedTrackNotifier timeShiftedTrackNotifier : new ArrayList<>(trackNotifier.values()))
		{
			timeShiftedTrackNotifier.cancelQueuedEvent();
		}
	}

}
