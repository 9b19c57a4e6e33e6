/*
 * RecyclerView adapter that shows one mixed timeline of radio program teasers and tracks.
 * getItemViewType picks the row kind per position. Live teasers get a big program row, other
 * teasers a small one, and everything else a track row. onCreateViewHolder builds the matching
 * holder and wires its clicks. Track clicks drive the AudioPlaybackController, and program clicks
 * open the teaser's document. Data arrives either as a whole list through setRadioTimelineWrapper
 * or incrementally through syncRadioTimelineWrappers, which inserts, replaces and removes entries
 * with per-item notifications.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.document.DocumentUtil;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.radio.epg.view.BigProgramTeaserViewHolder;
import de.hr.hrradio.radio.epg.view.ProgramTeaserViewHolder;
import de.hr.hrradio.radio.epg.view.SmallProgramTeaserViewHolder;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final AudioPlaybackController audioPlaybackController;
    /**
     * Holds the caller's list instance from setRadioTimelineWrapper without copying it. Sync then
     * mutates that same list in place, and getRadioTimelineWrappers hands it out.
     */
    private List<RadioTimelineWrapper> radioTimelineWrappers = new ArrayList<>();
    /**
     * Passed to every bind; it stays null until setRadioTimelineWrapper is called.
     */
    private Station station;

    public TimelineAdapter(Context context, AudioPlaybackController audioPlaybackController) {
        this.context = context;
        this.audioPlaybackController = audioPlaybackController;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value outside the three constants yields null.
        switch (viewType) {
            case ViewType.TITLE:
                return createRadioTrackTeaserViewHolder(parent);
            case ViewType.RADIO_PROGRAM:
                return createBigProgramViewHolder(viewType, parent);
            case ViewType.RADIO_PROGRAM_SMALL:
                return createSmallProgramViewHolder(viewType, parent);
            default:
                return null;
        }
    }

    private TrackTeaserViewHolder createRadioTrackTeaserViewHolder(ViewGroup parent) {
        TrackTeaserViewHolder playListTitleHolder = new TrackTeaserViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_track_teaser, parent, false));
        // Order matters: a present track plays live first, then any jumpable track is jumped to,
        // and only then do the future and legal-reason toasts apply. So a jumpable future track
        // would be jumped to.
        playListTitleHolder.setOnClickListener(new TrackTeaserViewHolder.OnClickListener() {
            @Override public void onTrackClick(Track track) {
                if (track.getState() == Track.State.PRESENT) {
                    audioPlaybackController.playLive();
                } else if (track.isJumpable()) {
                    audioPlaybackController.jumpToTrack(track.getId());
                } else if (track.getState() == Track.State.FUTURE) {
                    Toast.makeText(context, "Zukünftige Titel können nicht angesprungen werden",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Aus rechtlichen Gründen können Musiktitel nicht direkt angesprungen werden",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Jumps regardless of isJumpable.
            @Override public void onJumpToStartClick(Track track) {
                audioPlaybackController.jumpToTrack(track.getId());
            }
        });
        return playListTitleHolder;
    }

    private ProgramTeaserViewHolder createBigProgramViewHolder(int viewType, final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_radio_program_teaser, parent, false);
        ProgramTeaserViewHolder radioProgramTeaserViewHolder = new BigProgramTeaserViewHolder(view);
        radioProgramTeaserViewHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(final RadioProgramTeaser radioProgramTeaser) {
                // Opens the clicked teaser's document, passing true and the RADIO tracking level.
                openDocument(parent.getContext(), radioProgramTeaser);
            }
        });
        return radioProgramTeaserViewHolder;
    }

    private ProgramTeaserViewHolder createSmallProgramViewHolder(int viewType, final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_small_radio_program_teaser, parent, false);
        ProgramTeaserViewHolder radioProgramTeaserViewHolder = new SmallProgramTeaserViewHolder(view);
        radioProgramTeaserViewHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(final RadioProgramTeaser radioProgramTeaser) {
                openDocument(parent.getContext(), radioProgramTeaser);
            }
        });
        return radioProgramTeaserViewHolder;
    }

    private void openDocument(Context context, TeaserBase teaser) {
        DocumentUtil.openSophoraDocument(context, teaser, true, WandaLevel2.RADIO);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadioTimelineWrapper radioTimelineWrapper = radioTimelineWrappers.get(position);
        if (radioTimelineWrapper != null) {
            // Program holders are bound only when the entry has a teaser, and track holders only
            // when it has a track; otherwise the holder keeps its previous content.
            if (holder instanceof ProgramTeaserViewHolder && radioTimelineWrapper.getRadioProgramTeaser() != null) {
                ((ProgramTeaserViewHolder) holder).bindData(radioTimelineWrapper.getRadioProgramTeaser(), station);
            }
            if (holder instanceof TrackTeaserViewHolder) {
                Track track = radioTimelineWrapper.getRadioTrack();
                if (track != null) {
                    // A track is last when it is the final row or the next row has no track, for
                    // example a program entry. In [P1, T1, T2, P2], T2 is last and T1 is not.
                    boolean lastTrack = position + 1 >= radioTimelineWrappers.size() || radioTimelineWrappers.get(position + 1).getRadioTrack() == null;
                    ((TrackTeaserViewHolder) holder).bindData(track, station, lastTrack,
                            audioPlaybackController.getAudioServiceUiConnector().isRunning());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return radioTimelineWrappers.size();
    }

    /**
     * Size is decided by the teaser's own isLive() flag, not by the clock.
     */
    @Override public int getItemViewType(int position) {
        RadioTimelineWrapper radioTimelineWrapper = radioTimelineWrappers.get(position);
        if (radioTimelineWrapper.getRadioProgramTeaser() != null) {
            if (radioTimelineWrapper.getRadioProgramTeaser().isLive()) {
                return ViewType.RADIO_PROGRAM;
            } else {
                return ViewType.RADIO_PROGRAM_SMALL;
            }
        } else {
            return ViewType.TITLE;
        }
    }

    public void setRadioTimelineWrapper(List<RadioTimelineWrapper> wrappers, Station station) {
        this.station = station;
        radioTimelineWrappers = wrappers;
        // Rebinds every row, since the whole list may differ.
        notifyDataSetChanged();
    }

    /**
     * Additions and updates run before removals, so insert positions are computed against the list
     * that still holds outdated entries.
     */
    public void syncRadioTimelineWrappers(List<RadioTimelineWrapper> updatedWrappers) {
        addAndUpdate(updatedWrappers);
        removeUnused(updatedWrappers);
    }

    /**
     * index is the insertion cursor: a new entry goes right after the last matched one. Example:
     * current [A,C] and updated [A,B,C]. A is found at 0, so index becomes 1. B is missing and is
     * inserted at 1, giving [A,B,C] with index 2. C is then found at 2.
     */
    private void addAndUpdate(List<RadioTimelineWrapper> updatedWrappers) {
        int index = 0;
        for (RadioTimelineWrapper updatedWrapper : updatedWrappers) {
            int foundIndex = radioTimelineWrappers.indexOf(updatedWrapper);
            if (foundIndex == -1) {
                radioTimelineWrappers.add(index, updatedWrapper);
                notifyItemInserted(index);
                index++;
            } else {
                RadioTimelineWrapper existingWrapper = radioTimelineWrappers.get(foundIndex);
                // indexOf matches with the one-argument equals, and this check uses the non-deep
                // variant. For program entries a match already means equal id and start, so they
                // are never replaced here.
                if (!existingWrapper.equals(updatedWrapper, false)) {
                    radioTimelineWrappers.set(foundIndex, updatedWrapper);
                    notifyItemChanged(foundIndex);
                }
                // The cursor follows the matched entry, so it can move backwards when the updated
                // order differs from the current one.
                index = foundIndex + 1;
            }
        }
    }

    /**
     * Collects first and removes afterwards, because removing while iterating
     * radioTimelineWrappers would throw ConcurrentModificationException.
     */
    private void removeUnused(List<RadioTimelineWrapper> updatedWrappers) {
        List<RadioTimelineWrapper> unusedWrappers = new ArrayList<>();
        for (RadioTimelineWrapper existingWrapper : radioTimelineWrappers) {
            if (!updatedWrappers.contains(existingWrapper)) {
                unusedWrappers.add(existingWrapper);
            }
        }
        for (RadioTimelineWrapper unused : unusedWrappers) {
            // Looks up each index fresh, because every removal shifts the positions of later
            // entries.
            int indexOfUnused = radioTimelineWrappers.indexOf(unused);
            radioTimelineWrappers.remove(indexOfUnused);
            notifyItemRemoved(indexOfUnused);
        }
    }

    public List<RadioTimelineWrapper> getRadioTimelineWrappers() {
        return radioTimelineWrappers;
    }

    public Station getStation() {
        return station;
    }

    /**
     * Returns the first track entry whose state is not FUTURE, or null when there is none, so
     * callers must null-check before unboxing.
     */
    public Integer getCurrentOrFirstPastTitleIndex() {
        for (int i = 0; i < radioTimelineWrappers.size(); i++) {
            RadioTimelineWrapper timelineWrapper = radioTimelineWrappers.get(i);
            if (timelineWrapper.getRadioTrack() != null && timelineWrapper.getRadioTrack().getState() != Track.State.FUTURE) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the first track entry reporting isActive(), or null when no track is active.
     */
    public Integer getActiveTrackIndex() {
        for (int i = 0; i < radioTimelineWrappers.size(); i++) {
            RadioTimelineWrapper timelineWrapper = radioTimelineWrappers.get(i);
            if (timelineWrapper.getRadioTrack() != null && timelineWrapper.getRadioTrack().isActive()) {
                return i;
            }
        }
        return null;
    }

    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must stay in sync.
     */
    class ViewType {
        public static final int TITLE = 1;
        public static final int RADIO_PROGRAM = 2;
        public static final int RADIO_PROGRAM_SMALL = 3;
    }
}
