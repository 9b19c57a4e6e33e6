/*
 * Keeps the last program guide loaded for each station in memory, stamped with its load time.
 * getEPG serves an entry younger than five minutes and otherwise loads from the network, replacing
 * the old entry. getCachedEPG never loads and returns whatever is stored, whatever its age.
 */
package de.hr.hrradio.commons.playlist.service;

import android.content.Context;
import android.util.Log;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.radio.epg.model.api.EpgApi;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Cache für EPG.
 */
public class EpgCache
{

	/**
	 * Pairs a loaded program list with the time it was loaded, which getEPG compares against the
	 * current time.
	 */
	class EpgCacheEntry
	{
		Date date;

		List<RadioProgramTeaser> radioProgramTeasers;

		public EpgCacheEntry(Date date, List<RadioProgramTeaser> radioProgramTeasers)
		{
			this.date = date;
			this.radioProgramTeasers = radioProgramTeasers;
		}
	}

	private final Context context;

	/**
	 * One entry per station; a new load replaces the older entry. Loads for several stations run
	 * in the background while the main thread reads.
	 */
	private final Map<Station.StationID, EpgCacheEntry> epgCache = new ConcurrentHashMap<>();

	/**
	 * Zeit für die Haltedauer des Caches in Minuten.
	 */
	private static final int EPG_CACHE_INVALIDATE_TIME_MINUTES = 5;

	public EpgCache(Context context)
	{
		this.context = context;
	}

	public List<RadioProgramTeaser> getEPG(Station.StationID stationId) throws IOException, JSONException
	{
		EpgCacheEntry epgCacheEntry = epgCache.get(stationId);
		if (epgCacheEntry != null &&
				(System.currentTimeMillis() - epgCacheEntry.date.getTime()) < EPG_CACHE_INVALIDATE_TIME_MINUTES * 60000)
		{
			Log.i(EpgCache.class.getName(), "EPG from Memory-Cache");
			return epgCacheEntry.radioProgramTeasers;
		}

		Log.i(DummyTrackFiller.class.getName(), "EPG from network");
		// Network or parse errors propagate to the caller and leave the old entry in place.
		List<RadioProgramTeaser> radioPrograms = EpgApi.getEpg(context, stationId);
		// Two callers that miss at the same time each load, and the later put wins.
		epgCache.put(stationId, new EpgCacheEntry(new Date(), radioPrograms));

		return radioPrograms;
	}

	public List<RadioProgramTeaser> getCachedEPG(Station.StationID stationId)
	{
		EpgCacheEntry epgCacheEntry = epgCache.get(stationId);
		if (epgCacheEntry != null)
		{
			return epgCacheEntry.radioProgramTeasers;
		}
		// An empty list stands for a station that has never been loaded.
		return Collections.emptyList();
	}

}
