/*
 * Parcelable song record holding metadata and playback locations, so tracks can be passed between
 * Android components through a Parcel.
 */
package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {

    public String   id;
    public String   title;
    public long     duration;
    public String   artist;
    public String   album;
    public String   thumbnail;
    public String   albumArt;
    public String   streamUrl;
    public String   trackUri;

    public Track() {}

    // Start of Parcelable implementation

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes here is the wire format; the Parcel constructor must read the same
     * values in the same order, or every later field is shifted.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeString(artist);
        dest.writeString(thumbnail);
        dest.writeString(albumArt);
        dest.writeString(streamUrl);
        dest.writeString(trackUri);
    }

    /**
     * Used only by CREATOR; reads in the order writeToParcel writes, so a field added to one side
     * must be added to the other at the same position.
     */
    private Track(Parcel in) {
        id          = in.readString();
        title       = in.readString();
        duration    = in.readLong();
        artist      = in.readString();
        thumbnail   = in.readString();
        albumArt    = in.readString();
        streamUrl   = in.readString();
        trackUri    = in.readString();
    }
}
