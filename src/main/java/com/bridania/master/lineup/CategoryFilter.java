/*
 * Holds one selectable category as a mutable bean with an id, a name and a sort order, which
 * Android can send through a Parcel, for example inside a Bundle list. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order: long, then string, then
 * int.
 */
package com.bridania.master.lineup;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryFilter implements Parcelable {

    private long id;
    private String name;
    private int sortOrder;

    public CategoryFilter() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in CategoryFilter(Parcel); adding a field means
        // adding it at the same place on both sides.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(sortOrder);

    }

    public static final Creator<CategoryFilter> CREATOR = new Creator<CategoryFilter>() {
        public CategoryFilter createFromParcel(Parcel in) {
            return new CategoryFilter(in);
        }

        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing only one side would
     * misread every field after the change.
     */
    private CategoryFilter(Parcel in) {
        id = in.readLong();
        name = in.readString();
        sortOrder = in.readInt();
    }
}
