/*
 * Cleans up one station's playlist and fills it out with placeholder entries built from the
 * station's program guide. fillWithDummyTracks runs four steps in a fixed order. First it drops
 * tracks of programs that hide song titles. Then it adds one entry per program that has no tracks,
 * fills gaps longer than two seconds between tracks, and finally fills the rest of the live
 * program. Every placeholder goes through createFillTrack, which takes its title and image from
 * the program the entry falls into.
 */
package de.hr.hrradio.commons.playlist.service;

import android.content.Context;

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.ArtistImage;
import de.hr.hrradio.commons.playlist.entity.ArtistImageVariants;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Entfernt Tracks von Sendungen ohne Songtitel und ergänzt die Echtdaten-Einträge um Dummy-Einträge
 * (Sendungen ohne Tracks, Lücken zwischen Tracks, Rest der laufenden Sendung).
 */
public class DummyTrackFiller
{

	/**
	 * A gap must be strictly longer than this to get a fill entry, so a gap of exactly 2000 ms
	 * stays empty.
	 */
	private static final int GAP_TRESHOLD_TO_FILL_MS = 2000;

	private final Context context;

	private final List<RadioProgramTeaser> radioPrograms;

	private final Station station;

	public DummyTrackFiller(Context context, List<RadioProgramTeaser> radioPrograms, Station station)
	{
		this.context = context;
		this.radioPrograms = radioPrograms;
		this.station = station;
	}

	public void fillWithDummyTracks(TimeGroupedTracks timeGroupedTracks)
	{
		// All placeholders made by the gap and current steps carry the EPG type, the same type
		// createEpgTrack uses for empty programs.
		final Track.Type type = Track.Type.EPG;
		// Hidden tracks are removed before programs are matched against tracks, so a program whose
		// only tracks were hidden counts as empty and gets a dummy entry.
		removeEditorialHidedTracks(timeGroupedTracks);
		fillEmptyRadioPrograms(timeGroupedTracks);
		fillGapsBetweenTracks(timeGroupedTracks, type);
		fillCurrent(timeGroupedTracks, type);
	}

	private void removeEditorialHidedTracks(TimeGroupedTracks timeGroupedTracks)
	{
		// entferne alle Tracks, deren Sendung keine Songtitel anzeigen soll
		final List<Track> previous = removeEditorialHidedTracks(timeGroupedTracks.getPreviousDesc());
		// The filtered copy replaces the previous list; the order of the kept tracks is unchanged.
		timeGroupedTracks.setPrevious(previous);
		if (timeGroupedTracks.getCurrent() != null && isEditorialHided(timeGroupedTracks.getCurrent()))
		{
			timeGroupedTracks.setCurrent(null);
		}
	}

	/**
	 * Builds a new list rather than editing the input; an empty input gives an empty list.
	 */
	private List<Track> removeEditorialHidedTracks(List<Track> trackList)
	{
		final List<Track> trackListWitoutEditorialHided = new ArrayList<>();
		for (Track track : trackList)
		{
			if (!isEditorialHided(track))
			{
				trackListWitoutEditorialHided.add(track);
			}
		}
		return trackListWitoutEditorialHided;
	}

	private void fillEmptyRadioPrograms(TimeGroupedTracks timeGroupedTracks)
	{
		for (RadioProgramTeaser radioProgram : radioPrograms)
		{
			// A program without start or end has no span to fill.
			if (radioProgram.getStartingMs() == null || radioProgram.getEndingMs() == null)
			{
				// createEpgTrack unboxes both times, so programs with a missing start or end must
				// be skipped before it is called.
				continue;
			}
			// Dummy-Eintrag für Sendungen, für die es keine Tracks gibt
			final List<Track> matchingTracks =
					TrackUtil.findTracksForRadioProgram(timeGroupedTracks.getNonFutureTracksDesc(), radioProgram);
			if (matchingTracks.isEmpty())
			{
				Track track = createEpgTrack(radioProgram);
				// Appended at the end of the previous list, not inserted at its time position.
				timeGroupedTracks.getPreviousDesc().add(track);
			}
		}
	}

	private void fillGapsBetweenTracks(TimeGroupedTracks timeGroupedTracks, final Track.Type type)
	{
		final List<Track> tracksAsc = TrackUtil.sortAscending(timeGroupedTracks.getNonFutureTracksDesc());
		// The loop compares each track with its successor, so an empty or single-track list gives
		// no iterations.
		for (int i = 0; i + 1 < tracksAsc.size(); i++)
		{
			final Track nowGeneration = tracksAsc.get(i);
			final Track futureGeneration = tracksAsc.get(i + 1);
			if (futureGeneration.getStart() != null && nowGeneration.getEnd() != null)
			{
				// Example: a track ending at 10000 followed by one starting at 13000 gives a gap
				// of 3000 ms, which exceeds the threshold and is filled.
				long gapMs = futureGeneration.getStart() - nowGeneration.getEnd();
				if (gapMs > GAP_TRESHOLD_TO_FILL_MS)
				{
					addFillTrackBetween(nowGeneration, futureGeneration, timeGroupedTracks, type);
				}
			}
		}
	}

	/**
	 * Runs only when a live program with a known end exists, no future program is known, and there
	 * is at least one non-future track.
	 */
	private void fillCurrent(TimeGroupedTracks timeGroupedTracks, final Track.Type type)
	{
		RadioProgramTeaser nowRadioProgram = RadioProgramUtil.findLive(radioPrograms);
		if (nowRadioProgram == null)
		{
			return;
		}

		// wenn keine kommende Sendung bekannt ist
		if (nowRadioProgram.getEndingMs() != null
				&& RadioProgramUtil.findFuture(radioPrograms).isEmpty()
				&& !timeGroupedTracks.getNonFutureTracksDesc().isEmpty())
		{
			// dann kuenstlich bis End der aktuellen Sendung fuellen
			Track nowGeneration = timeGroupedTracks.getNonFutureTracksDesc().get(0);
			// wenn der Track endete bevor das Programm
			if (nowGeneration.getEnd() != null && nowGeneration.getEnd() < nowRadioProgram.getEndingMs())
			{
				// Example: a last track ending five minutes before the program end gets a
				// five-minute fill starting exactly at the track's end.
				Track fillTrack = createFillTrack(nowGeneration.getEnd(), nowRadioProgram.getEndingMs(), type);
				timeGroupedTracks.getPreviousDesc().add(fillTrack);
			}
		}
	}

	private void addFillTrackBetween(Track previous,
			Track next,
			TimeGroupedTracks timeGroupedTracks,
			Track.Type type)
	{
		// The fill starts one ms after the previous track and ends one ms before the next, e.g.
		// 10001 to 12999 for the gap above, so neither neighbour's boundary is shared.
		Track fillTrack = createFillTrack(previous.getEnd() + 1, next.getStart() - 1, type);
		// If a program starts inside the gap, the fill is split at that start so each part takes
		// its title and image from its own program.
		RadioProgramTeaser overlappingRadioProgram = findRadioProgramWhereTrackIsOverlapping(fillTrack);

		if (null != overlappingRadioProgram)
		{
			// Textbaustein bis Sendungsstart
			Long originalEnd = fillTrack.getEnd();
			// Example: for a program starting at 12000, this part spans 10001 to 11999 and the
			// next part spans 12000 to 12999.
			timeGroupedTracks.getPreviousDesc().add(createFillTrack(fillTrack.getStart(), overlappingRadioProgram.getStartingMs() - 1, type));
			// Textbaustein ab Sendungsstart
			Track refinedFillTrack = createFillTrack(overlappingRadioProgram.getStartingMs(), originalEnd, type);
			timeGroupedTracks.getPreviousDesc().add(refinedFillTrack);
		}
		else
		{
			timeGroupedTracks.getPreviousDesc().add(fillTrack);
		}
	}

	private Track createFillTrack(long start, long end, Track.Type type)
	{
		// The id comes from the sum of start and end, e.g. 10001 and 12999 give "#dummy23000".
		Track fillTrack = new Track("#dummy" + (start + end), type);
		fillTrack.setStart(start);
		fillTrack.setEnd(end);
		// Title and image are looked up only after start and end are set, because the program
		// lookup uses the track's times.
		fillTrack.setTitle(getFallbackTitle(fillTrack));
		ImageTeaser fallbackImage = getFallbackImage(fillTrack);
		if (fallbackImage != null)
		{
			ArtistImage artistImage = new ArtistImage();
			ArtistImageVariants variants = new ArtistImageVariants();
			// The large variant takes the big 1:1 image and the small variant takes the small one.
			variants.setL(fallbackImage.get1To1BigImageUrl());
			variants.setS(fallbackImage.get1To1SmallImageUrl());
			artistImage.setVariants(variants);
			fillTrack.setArtistImage(artistImage);
		}
		return fillTrack;
	}

	private Track createEpgTrack(RadioProgramTeaser radioProgram)
	{
		return createFillTrack(radioProgram.getStartingMs(), radioProgram.getEndingMs(), Track.Type.EPG);
	}

	private boolean isEditorialHided(Track track)
	{
		RadioProgramTeaser radioProgram = TrackUtil.findAssociatedRadioProgram(radioPrograms, track);
		// A track counts as hidden only if it lies in a program and that program has no song
		// title; tracks outside every program are kept.
		return radioProgram != null && !radioProgram.hasSongTitle();
	}

	private ImageTeaser getFallbackImage(Track track)
	{
		// Entries for HRINFO never get an image.
		if (station.getId() == Station.StationID.HRINFO)
		{
			return null;
		}
		// The program image is preferred, then the author's image, otherwise there is no image.
		RadioProgramTeaser radioProgram = TrackUtil.findAssociatedRadioProgram(radioPrograms, track);
		if (radioProgram != null && radioProgram.getImage() != null)
		{
			return radioProgram.getImage();
		}
		if (radioProgram != null && radioProgram.getAuthor() != null)
		{
			if (radioProgram.getAuthor().getImage() != null)
			{
				return radioProgram.getAuthor().getImage();
			}
		}
		return null;
	}

	private String getFallbackTitle(Track track)
	{
		RadioProgramTeaser radioProgram = TrackUtil.findAssociatedRadioProgram(radioPrograms, track);
		if (radioProgram != null)
		{
			return getFallbackTitle(radioProgram);
		}
		// Falls back to an empty title when the entry lies in no program.
		return "";
	}

	private String getFallbackTitle(RadioProgramTeaser radioProgram)
	{
		// The program's no-song-title text wins when it is present and not empty; otherwise the
		// program title is used.
		if (radioProgram.getNoSongTitleText() != null && !radioProgram.getNoSongTitleText().isEmpty())
		{
			return radioProgram.getNoSongTitleText();
		}
		return radioProgram.getTitle();
	}

	private RadioProgramTeaser findRadioProgramWhereTrackIsOverlapping(Track track)
	{
		RadioProgramTeaser overlappingRadioProgram = null;
		if (track.getStart() != null && track.getEnd() != null)
		{
			for (RadioProgramTeaser radioProgram : radioPrograms)
			{
				if (radioProgram.getStartingMs() != null
						&& (track.getStart() < radioProgram.getStartingMs() && track.getEnd() > radioProgram.getStartingMs()))
				{
					overlappingRadioProgram = radioProgram;
					break;
				}
			}
		}
		return overlappingRadioProgram;
	}

}
