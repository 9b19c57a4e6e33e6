/*
 * Holds four media counts for a teaser and carries them between Android components as a
 * Parcelable. The JSON constructor fills only the comment count and leaves the video, audio and
 * gallery counts at zero. writeToParcel and the Parcel constructor must handle the four ints in
 * the same order: video, audio, gallery, comment.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo implements Parcelable {
    private int videoCount;
    private int audioCount;
    private int galleryCount;
    private int commentCount;

    protected MediaInfo(Parcel in) {
        videoCount = 0;
        audioCount = 0;
        galleryCount = 0;
        commentCount = 0;
        // The reads must follow the order used in writeToParcel. Otherwise the counts land in the
        // wrong fields.
        videoCount = in.readInt();
        audioCount = in.readInt();
        galleryCount = in.readInt();
        commentCount = in.readInt();
    }

    public MediaInfo(JSONObject source) throws JSONException {
        videoCount = 0;
        audioCount = 0;
        galleryCount = 0;
        commentCount = 0;
        // A missing key leaves the count at 0. A value present that cannot be read as an int makes
        // getInt throw JSONException.
        if (source.has("commentCount")) {
            commentCount = source.getInt("commentCount");
        }
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    /**
     * Each setter unboxes its Integer into an int field, so passing null throws
     * NullPointerException.
     */
    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public Integer getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(Integer audioCount) {
        this.audioCount = audioCount;
    }

    public Integer getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(Integer galleryCount) {
        this.galleryCount = galleryCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor depends on this write order.
        dest.writeInt(videoCount);
        dest.writeInt(audioCount);
        dest.writeInt(galleryCount);
        dest.writeInt(commentCount);
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

}
