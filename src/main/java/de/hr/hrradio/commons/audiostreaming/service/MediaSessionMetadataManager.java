/*
 * Publishes the active track on the media session in two steps: the text fields at once, then
 * again with artwork when an asynchronous Glide load completes. lastActiveTrack, compared by
 * equals, makes repeated calls for the same track no-ops, so frequent state updates don't restart
 * image loads. At most one thumbnail load is tracked, and a new track cancels the previous one
 * when it hasn't finished.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * Aktualisiert bei Titelwechsel die Werte der {@link MediaSessionCompat}, bzw. per {@link MediaMetadataCompat}
 */
public class MediaSessionMetadataManager {

    private final Context context;
    private final MediaSessionCompat mediaSession;

    /**
     * Pending artwork load, kept so the next track change can cancel it.
     */
    private FutureTarget<Bitmap> thumbnailFutureTarget;
    private Track lastActiveTrack;

    public MediaSessionMetadataManager(Context context, MediaSessionCompat mediaSession) {
        this.context = context;
        this.mediaSession = mediaSession;
    }

    public void updateMetadataOnMediaSession(Track activeTrack, Station stationToPlay) {

        // A null track leaves the previous metadata and lastActiveTrack in place.
        if (activeTrack != null && !activeTrack.equals(lastActiveTrack)) {
            lastActiveTrack = activeTrack;

            // The text goes out first so clients show the title without waiting for the image.
            mediaSession.setMetadata(createMediaMetadata(activeTrack, null));

            cancelThumbnailLoadTask();

            // Uses the track's thumbnail URL, or else the icon resource TrackUtil picks for the
            // track and station.
            RequestBuilder<Bitmap> requestBuilder = activeTrack.getThumbnailUrl() != null ?
                    Glide.with(context).asBitmap().load(activeTrack.getThumbnailUrl()) :
                    Glide.with(context).asBitmap().load(TrackUtil.getTrackIconResId(activeTrack, stationToPlay));

            loadThumbnailAndPutIntoMediaSession(requestBuilder, activeTrack);
        }
    }

    private void cancelThumbnailLoadTask() {
        if (thumbnailFutureTarget != null) {
            if (!thumbnailFutureTarget.isDone()) {
                thumbnailFutureTarget.cancel(true);
            }

            thumbnailFutureTarget = null;
        }
    }

    private FutureTarget loadThumbnailAndPutIntoMediaSession(RequestBuilder<Bitmap> requestBuilder, final Track relevantTrack) {
        try {
            // On success the metadata is rebuilt with the bitmap for the track captured at request
            // time, and only while the session is active; a failed load keeps the text-only
            // metadata.
            thumbnailFutureTarget = requestBuilder.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                        dataSource, boolean isFirstResource) {
                    if (mediaSession != null && mediaSession.isActive()) {
                        // photo ist thumbnail fuer activeTrack
                        mediaSession.setMetadata(createMediaMetadata(relevantTrack, resource));
                    }
                    return true;
                }
            }).submit();
        } catch (Exception e) {
            Log.e(AudioService.class.getName(), "Thumbnail konnte nicht geladen werden", e);
        }

        return null;
    }

    private MediaMetadataCompat createMediaMetadata(final Track activeTrack, Bitmap bitmap) {

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        if (activeTrack != null) {
            final String KEINE_INFOS = "Keine Titelinformationen verfügbar";

            // A null, empty or whitespace-only title is replaced by the placeholder; artist and
            // composer may be null.
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                    (activeTrack.getTitle() == null || activeTrack.getTitle().trim().isEmpty()) ? KEINE_INFOS : activeTrack.getTitle());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeTrack.getArtist());
            builder.putString(MediaMetadataCompat.METADATA_KEY_COMPOSER, activeTrack.getComposer());

            if (bitmap != null) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
            }
        } else {
            // Without a track, only the placeholder title is set.
            final String KEINE_VERBINDUNG = "Keine Titelinformationen verfügbar";
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, KEINE_VERBINDUNG);
        }

        return builder.build();
    }

}
