/*
 * Holds a playlist's id, name, description, image and tracks, and can be written to a Parcel so it
 * travels in intents and bundles. The Parcel constructor must read in exactly the order
 * writeToParcel writes: four strings, then the typed Track list. If either order changes without
 * the other, fields get read into the wrong places. Both constructors start with a non-null
 * trackList.
 */
package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Playlist implements Parcelable {

    public String id;
    public String name;
    public String description;
    public String image;
    public ArrayList<Track> trackList;

    public Playlist() {
        trackList = new ArrayList<>();
    }

    private Playlist(Parcel in) {
        trackList = new ArrayList<>();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        // Track.CREATOR rebuilds each element of the list written by writeTypedList.
        in.readTypedList(trackList, Track.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeTypedList(trackList);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
