package de.hr.hrradio.commons.playlist.util;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackUtil {
	/**
	 * Returns the station's icon for the track type, the program fallback image for EPG tracks
	 * (except on hr-info), and the station anchor icon in all other cases.
	 */
	public static int getTrackIconResId(Track track, Station station) {
		if (track != null && track.getType() != null) {
			switch (track.getType()) {
				case NEWS: return station.getNewsIconResId();
				case MUSIC: return station.getMusicIconResId();
				case TRAFFIC: return station.getTrafficIconResId();
				case WEATHER: return station.getWeatherIconResId();
				case EPG: {
					// Case EPG has no break; on hr-info it falls out of the switch to the anchor
					// icon.
					if (station.getId() != Station.StationID.HRINFO) {
						return station.getProgramFallbackImageResId();
					}
				}
			}
		}
		return station.getAnchorIconResId();
	}

	/**
	 * Marks the newest track that spans the given timestamp as active and all other tracks as inactive.
	 */
	public static void updateActiveState(List<Track> tracks, long nowTimeStampMs) {
		boolean activeTrackFound = false;
		// The sort returns a new list, so the caller's ordering is unchanged while the newest
		// spanning track is found first.
		tracks = TrackUtil.sortDescending(tracks);
		for (Track track : tracks) {
			if (track.getStart() != null && track.getEnd() != null &&
					track.getStart() <= nowTimeStampMs && track.getEnd() >= nowTimeStampMs && !activeTrackFound) {
				activeTrackFound = true;
				track.setActive(true);
			} else {
				track.setActive(false);
			}
		}
	}

	/**
	 * Sets the state of each track relative to the given timestamp: future tracks become FUTURE,
	 * the newest track spanning the timestamp becomes PRESENT, the next non-dummy track after it
	 * becomes LAST and all remaining tracks become PAST.
	 */
	public static void updateTrackState(List<Track> tracks, long timeStampMs) {
		boolean lastTrackSet = false;
		boolean currentTrackSet = false;
		tracks = TrackUtil.sortDescending(tracks);
		for (Track track : tracks) {
			// Tracks without start or end count as future, which also keeps isPresentTrack from
			// unboxing a null.
			if (isFutureTrack(track, timeStampMs)) {
				track.setState(Track.State.FUTURE);
			} else if (isPresentTrack(track, timeStampMs) && !currentTrackSet) {
				track.setState(Track.State.PRESENT);
				currentTrackSet = true;
			} else if (currentTrackSet && !lastTrackSet && track.getType() != Track.Type.DUMMY) {
				track.setState(Track.State.LAST);
				lastTrackSet = true;
			} else {
				track.setState(Track.State.PAST);
			}
		}
	}

	public static boolean isFutureTrack(Track track, long timeStampMs) {
		if (track.getStart() == null || track.getEnd() == null || track.getStart() > timeStampMs) {
			return true;
		}
		return false;
	}

	public static boolean isPresentTrack(Track track, long timeStampMs) {
		// Both bounds are inclusive, so a track ending exactly when the next starts spans that
		// instant too; the newest-first order resolves the tie.
		if (track.getStart() <= timeStampMs && track.getEnd() >= timeStampMs) {
			return true;
		}
		return false;
	}

	public static void updateStateToFuture(List<Track> nextTracks) {
		for (Track track : nextTracks) {
			track.setState(Track.State.FUTURE);
		}
	}

	/**
	 * Returns a new list sorted by start time, newest first; the input list is left unchanged.
	 */
	public static List<Track> sortDescending(List<Track> tracks) {
		List<Track> sortedTracks = sortAscending(tracks);
		Collections.reverse(sortedTracks);
		return sortedTracks;
	}

	public static List<Track> sortAscending(List<Track> tracks) {
		ArrayList<Track> copy = new ArrayList(tracks);
			Collections.sort(copy, new Comparator<Track>() {
				@Override
				public int compare(Track track1, Track track2) {
					// Null tracks or starts come before all others and compare as equal among
					// themselves.
					if (track1 != null && track2 != null && track1.getStart() != null && track2.getStart() != null) {
						int compared = new Long(track1.getStart()).compareTo(track2.getStart());
						// Equal starts are ordered by title when both titles exist, giving stable
						// ordering for simultaneous tracks.
						if (compared != 0 || track1.getTitle() == null || track2.getTitle() == null) {
							return compared;
						} else {
							return track1.getTitle().compareTo(track2.getTitle());
						}
					} else {
						return Boolean.compare(track1 != null && track1.getStart() != null, track2 != null && track2.getStart() != null);
					}
				}
			});
		return copy;
	}

	public static Track getActiveTrack(List<Track> tracks) {
		for (Track track : tracks) {
			if (track.isActive()) {
				return track;
			}
		}
		return null;
	}

	/**
	 * Returns the first radio program the track chronologically belongs to, or null if there is none.
	 */
	public static RadioProgramTeaser findAssociatedRadioProgram(List<RadioProgramTeaser> radioProgramTeasers, Track track) {
		for( RadioProgramTeaser radioProgramTeaser: radioProgramTeasers) {
			if (isChronologicalInRadioProgram(radioProgramTeaser, track)) {
				return radioProgramTeaser;
			}
		}
		return null;
	}

	public static List<Track> findTracksForRadioProgram(List<Track> tracks, RadioProgramTeaser radioProgramTeaser) {
		List<Track> tracksForRadioProgram = new ArrayList<>();
		for (Track track : tracks) {
			if (track.getState() != Track.State.FUTURE && isChronologicalInRadioProgram(radioProgramTeaser, track)) {
				tracksForRadioProgram.add(track);
			}
		}
		return tracksForRadioProgram;
	}

	public static Track findTrackById(List<Track> tracks, String id) {
		for (Track track : tracks) {
			if (id.equals(track.getId())) {
				return track;
			}
		}
		return null;
	}

	/**
	 * A present track belongs to the program if the program is live; any other track
	 * belongs to it if at least half of the track lies within the program.
	 */
	private static boolean isChronologicalInRadioProgram(RadioProgramTeaser radioProgramTeaser, Track track) {
		if (track.getState() == Track.State.PRESENT) {
			// The present track is judged by liveness alone, so the first live program in the list
			// claims it regardless of times.
			return radioProgramTeaser.isLive();
		} else {
			float ratioOfInterest = getTimeRatioPercentageInProgram(track, radioProgramTeaser);
			return ratioOfInterest >= 50;
		}
	}

	private static float getTimeRatioPercentageInProgram(Track track, RadioProgramTeaser radioProgramTeaser) {
		boolean isTrackStartTimeOk = isTrackStartInRadioProgramTcBounds(track, radioProgramTeaser);
		boolean isTrackEndTimeOk = isTrackEndInRadioProgramTcBounds(track, radioProgramTeaser);
		if (isTrackStartTimeOk && isTrackEndTimeOk) {
			return 100;
		} else if (isTrackStartTimeOk) {
			//Part of the track before the program ends
			long diffMs = radioProgramTeaser.getEndingMs() - track.getStart();
			// For example, a 200 s track starting 150 s before the program ends gives 75 %.
			return (float)(diffMs / (double)track.getDuration() * 100);
		} else if (isTrackEndTimeOk) {
			//Part of the track after the program starts
			long diffMs = track.getEnd() - radioProgramTeaser.getStartingMs();
			return (float)(diffMs / (double)track.getDuration() * 100);
		} else if (track.getStart() < radioProgramTeaser.getStartingMs() && track.getEnd() > radioProgramTeaser.getEndingMs()) {
			//The whole program lies within the track
			long diffMs = radioProgramTeaser.getEndingMs() - radioProgramTeaser.getStartingMs();
			return (float)(diffMs / (double)track.getDuration() * 100);
		} else{
			return 0;
		}
	}

	private static boolean isTrackStartInRadioProgramTcBounds(Track track, RadioProgramTeaser radioProgramTeaser) {
		// The end bound is exclusive for the start, so a track starting exactly when the program
		// ends does not count as starting in it.
		return (radioProgramTeaser.getStartingMs() <= track.getStart() && radioProgramTeaser.getEndingMs() > track.getStart());
	}

	private static boolean isTrackEndInRadioProgramTcBounds(Track track, RadioProgramTeaser radioProgramTeaser) {
		// Inclusive at both ends, unlike the start check.
		return (radioProgramTeaser.getStartingMs() <= track.getEnd() && radioProgramTeaser.getEndingMs() >= track.getEnd());
	}

	public static List<Track> findFutureTracks(List<Track> tracks) {
		List<Track> futureTracks = new ArrayList<>();
		for (Track track: tracks) {
			if (track.getState() == Track.State.FUTURE) {
				futureTracks.add(track);
			}
		}
		return futureTracks;
	}

	public static List<Track> removeNonActiveDummyTracks(List<Track> tracks) {
		List<Track> unbrokenTracks = new ArrayList<Track>();
		for (Track track : tracks) {
			// Active dummy tracks are kept so a current placeholder stays visible.
			if (track.getType() == Track.Type.DUMMY && !track.isActive()) {
				//Inactive dummy tracks are left out
			} else {
				unbrokenTracks.add(track);
			}
		}
		return unbrokenTracks;
	}

	public static List<Track> remove(List<Track> tracks, List<Track.Type> removedTypes) {
		List<Track> remainingTracks = new ArrayList<>();
		for (Track track : tracks) {
			if (!removedTypes.contains(track.getType())) {
				remainingTracks.add(track);
			}
		}
		return remainingTracks;
	}
}
