/*
 * Abstract base for stored models whose identity is the pair of numeric id and ModelType. The
 * nested enum is Parcelable and crosses a parcel as its ordinal.
 */
package com.bridania.master.modelcore;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Model {

	/** Should be lightweight getter, because it's needed for equals and hashcode */
	public abstract long getId();

	/** Should be lightweight getter, because it's needed for equals and hashcode */
	public abstract ModelType getModelType();

    private static final String TAG = "Model";

	public enum ModelType implements Parcelable {
		ARTIST, ATTENDEE, COLOR_OVERLAYS, EVENT, EVENT_ARTIST, EVENT_TYPE, EVENT_REVIEW, FAQ, FAQ_CATEGORY,
		FEATURED_ARTIST, FEATURED_EVENT, FEED, FILTERS, FOOD_TYPE, IMAGE_OVERLAYS,
		LEADER_BOARD, MAP_PIN_CATEGORY, MAP_PIN_ITEM,
		MAP_PIN_SUB_TYPE, MAP_PIN_ITEM_TYPE, MAP_PIN_TYPE, MENU_ITEM,  NEWS, PARKING, PARKING_TYPE,
		PARTNERS, POI, RADIO_HISTORY, SAVED, SCHEDULE_DAY, SPONSORS, STAGE, STAGE_ADDRESS, SUB_TYPE,
		TICKETS, TIMELINE_LOCATION, TIMELINE_FB_FRIEND, TIMELINE_POST, PUSH_TAG, VENDOR_FOOD_TYPE, VENDOR_REVIEW,
		MAP_PIN_ADDRESS, WEATHERS, EVENT_ALERT, FACEBOOK_LOCATION, FACEBOOK_SCHEDULE, FACEBOOK_GENERAL, LOCATION_SHARE,
		APPLICATION_CONFIGURATION, MAP_CONFIGURATION, GEOFENCE, PRO_PIN_NODE;

		public static final Parcelable.Creator<ModelType> CREATOR = new Parcelable.Creator<ModelType>() {
	        public ModelType[] newArray(int size) {
	            return new ModelType[size];
	        }

			@Override
			public ModelType createFromParcel(Parcel source) {
				// This indexes values() by the ordinal that writeToParcel wrote, so inserting or
				// reordering constants changes which type a stored int maps back to.
				return ModelType.values()[source.readInt()];
			}

	    };

	    @Override
		public final int describeContents() {
	        return 0;
	    }

	    @Override
		public final void writeToParcel(Parcel parcel, int flags) {
	        parcel.writeInt(ordinal());
	    }
	}

	/**
	 * Equals only checks model type and id.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Model)) {
			return false;
		}

		Model model = (Model) o;

		// Two different subclasses with the same id and type compare equal.
		return model.getId() == getId() && model.getModelType() == getModelType();
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits, so ids that differ only above bit 31 share a hash
		// code. Equal models still hash alike because they share an id.
		return (int) getId();
    }
}
