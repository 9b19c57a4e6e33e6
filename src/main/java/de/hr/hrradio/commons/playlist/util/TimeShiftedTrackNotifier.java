package de.hr.hrradio.commons.playlist.util;

import android.util.Log;

import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.service.TimeGroupedTracksListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Notifies {@link TimeGroupedTracksListener}s whenever the states of the {@link TimeGroupedTracks}
 * change over time. Track states are computed against the current time shifted by a natural delay,
 * the active track against the current time shifted by an optional artificial delay.
 * The timer thread and the callers' thread share the fields, so both go through this object's lock.
 */
public class TimeShiftedTrackNotifier {

	/**
	 * The timer is replaced on every reschedule, so this field always refers to the most recently
	 * queued event only.
	 */
	private Timer eventTimer;
	private TimeGroupedTracks timeGroupedTracks;
	private TimeGroupedTracks lastNotifiedTracks;
	private long naturalDelay;
	/**
	 * Null means no artificial delay; the active state then follows the natural delay.
	 */
	private Long artificialDelay;
	private List<TimeGroupedTracksListener> timeGroupedTracksListeners = new ArrayList<>();
	/**
	 * Delay changes of this size or smaller are ignored, so jittery delay updates don't cause a
	 * reset.
	 */
	private int DELAY_DIFF_TRESHOLD_MS = 100;

	public TimeShiftedTrackNotifier(long naturalDelay) {
		this.naturalDelay = naturalDelay;
	}

	public synchronized void reset() {
		if (this.timeGroupedTracks != null) {
			// Rescheduling comes before notifying so the next event is computed from the same
			// tracks the listeners are about to see.
			queueNextEvent();
			notifyTracksChanged();
		}
	}

	/**
	 * Call if not needed anymore
	 */
	public synchronized void cancelQueuedEvent() {
		if (eventTimer != null) {
			try {
				// A cancelled Timer can't be reused; queueNextEvent therefore always creates a new
				// one.
				eventTimer.cancel();
			} catch (Exception e) {
				Log.e(TimeShiftedTrackNotifier.class.getName(), "EventTimer can't be canceled", e);
			}
		}
	}

	/**
	 * Queue the next track event, which will re-trigger when the event was fired.
	 */
	private void queueNextEvent() {
		cancelQueuedEvent();
		Long nextEventDelay = getNextEventDelay();
		// Null means no non-future track starts later than either shifted time, so no further
		// event is queued until the tracks or delays change.
		if (nextEventDelay != null) {
			eventTimer = new Timer();
			try {
				eventTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Each fired event queues its successor, giving a chain of one-shot
						// timers, one per upcoming track start.
						synchronized (TimeShiftedTrackNotifier.this) {
							queueNextEvent();
							notifyTracksChanged();
						}
					}
				}, nextEventDelay);
			} catch (Exception e) {
				Log.e(TimeShiftedTrackNotifier.class.getName(), "Error on EventTimer schedule", e);
			}
		}
	}

	private void notifyTracksChanged() {
		updateTrackStates(timeGroupedTracks);
		// Listeners get copies, so they can't alter the tracks being tracked here, and the
		// previous snapshot stays comparable.
		TimeGroupedTracks clone = toTimeGroupedTracks(timeGroupedTracks.getAllTracksDesc(), timeGroupedTracks.getChannel());
		// Listeners are only called when the snapshot differs from the last one delivered;
		// identical recomputations are dropped.
		if (lastNotifiedTracks == null || !lastNotifiedTracks.equals(clone)) {
			for (TimeGroupedTracksListener listener : timeGroupedTracksListeners) {
				listener.tracksChanged(clone);
			}
			lastNotifiedTracks = clone;
		}
	}

	/**
	 * Updates the track states against the current time shifted by the natural delay,
	 * and the active state against the current time shifted by the artificial delay if one is set.
	 */
	private void updateTrackStates(TimeGroupedTracks tracks) {
		long nowNatural = shiftedNowMillisByNaturalDelay();
		// Falling back to the natural time makes the active track coincide with the PRESENT track
		// when no artificial delay is set.
		Long nowArtificial = shiftedNowMillisByArtificialDelay() != null ? shiftedNowMillisByArtificialDelay() : nowNatural;
		List<Track> current = tracks.getNonFutureTracksDesc();
		TrackUtil.updateTrackState(current, nowNatural);
		TrackUtil.updateActiveState(current, nowArtificial);
		List<Track> next = tracks.getNextDesc();
		TrackUtil.updateStateToFuture(next);
	}
	private long shiftedNowMillisByNaturalDelay() {
		return System.currentTimeMillis() - naturalDelay;
	}

	private Long shiftedNowMillisByArtificialDelay() {
		if (artificialDelay == null) {
			return null;
		} else {
			return  System.currentTimeMillis() - artificialDelay;
		}
	}

	private Long getNextEventDelay() {
		Track naturalTrack = getNextNaturalTrack();
		Track artificialTrack = getNextArtificialTrack();
		Long naturalDelay = null;
		Long artificialDelay = null;
		if (naturalTrack != null) {
			// For example, a start 5000 ms after the shifted time gives a delay of 5000 ms; the
			// delay is always positive because only tracks starting later are picked.
			naturalDelay = naturalTrack.getStart() - shiftedNowMillisByNaturalDelay();
		}
		if (artificialTrack != null) {
			artificialDelay = artificialTrack.getStart() - shiftedNowMillisByArtificialDelay();
		}
		if (artificialDelay != null && naturalDelay != null) {
			// The earlier of the two boundaries wins, since either one can change the visible
			// state.
			return Math.min(artificialDelay, naturalDelay);
		} else if (artificialDelay == null && naturalDelay == null) {
			return null;
		} else if (artificialDelay != null) {
			return artificialDelay;
		} else {
			return naturalDelay;
		}
	}

	private Track getNextNaturalTrack() {
		return getNextNonFutureTrack(shiftedNowMillisByNaturalDelay());
	}

	private Track getNextArtificialTrack() {
		Long delayedArtificialMillis = shiftedNowMillisByArtificialDelay();
		if (delayedArtificialMillis != null) {
			return getNextNonFutureTrack(delayedArtificialMillis);
		} else {
			return null;
		}
	}

	/**
	 * Returns the track among the non-future tracks that starts soonest after the given time,
	 * or null if there is none.
	 */
	private Track getNextNonFutureTrack(long nowMillis) {
		Track nextTrack = null;
		for (Track track : timeGroupedTracks.getNonFutureTracksDesc()) {
			if (track.getStart() != null && track.getEnd() != null) {
				long delayToStart = track.getStart() - nowMillis;
				// Tracks starting exactly at nowMillis are skipped, so an event firing at a start
				// boundary doesn't immediately reschedule for the same track.
				if (delayToStart > 0 && (nextTrack == null || delayToStart < nextTrack.getStart() - nowMillis)) {
					nextTrack = track;
				}
			}
		}
		return nextTrack;
	}

	private TimeGroupedTracks toTimeGroupedTracks(List<Track> tracks, String channel) {
		TimeGroupedTracks timeGroupedTracks = new TimeGroupedTracks();
		timeGroupedTracks.setChannel(channel);
		for (Track track : tracks) {
			Track clone = track.copy();
			// Sorting into groups by state means the clone depends on updateTrackStates having run
			// first; with several PRESENT tracks the last one seen becomes current.
			if (clone.getState() == Track.State.FUTURE) {
				timeGroupedTracks.getNextDesc().add(clone);
			} else if (clone.getState() == Track.State.PRESENT) {
				timeGroupedTracks.setCurrent(clone);
			} else {
				timeGroupedTracks.getPreviousDesc().add(clone);
			}
		}
		return timeGroupedTracks;
	}

	public synchronized void setTimeGroupedTracks(TimeGroupedTracks timeGroupedTracks) {
		this.timeGroupedTracks = timeGroupedTracks;
		reset();
	}

	public synchronized void addTimeGroupedTracksListener(TimeGroupedTracksListener timeGroupedTracksListener) {
		this.timeGroupedTracksListeners.add(timeGroupedTracksListener);
	}

	public synchronized void setNaturalDelay(long naturalDelay) {
		if (Math.abs(this.naturalDelay - naturalDelay) > DELAY_DIFF_TRESHOLD_MS) {
			this.naturalDelay = naturalDelay;
			reset();
		}
	}

	public synchronized void setArtificialDelay(Long artificialDelay) {
		// Reference comparison on Long; equal values in distinct objects fall through to the
		// threshold check below, and a change to or from null always resets.
		if (this.artificialDelay != artificialDelay) {
			if (this.artificialDelay != null && artificialDelay != null &&
					Math.abs(this.artificialDelay - artificialDelay) <= DELAY_DIFF_TRESHOLD_MS) {
				return;
			}
			this.artificialDelay = artificialDelay;
			reset();
		}
	}
}
