/*
 * Represents a friend read from friend JSON, with name, id, cover image and the shares posted
 * under the app's share key. The JSON constructor walks each share entry's data object, builds a
 * schedule, location or general share for each kind present, and keeps only items with a non-empty
 * id that are not already in their list. The selected flag is state kept only in memory and
 * changed through its accessors.
 */
package com.bridania.master.facebook.sharing;

import com.bridania.master.facebook.FacebookAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend extends FacebookAccount {
	@SuppressWarnings("unused")
	private static final String TAG = FacebookFriend.class.getSimpleName();

	public static final String KEY_FRIEND_ID = "friend_id";
	public static final String KEY_FRIEND_NAME = "friend_name";
	public static final String KEY_FRIEND_COVER = "friend_cover";
	
	public String cover;
	
	private boolean selected;
	
	public ArrayList<FacebookSchedule> sharedSchedules;
	public ArrayList<FacebookLocation> sharedLocations;
	public ArrayList<FacebookGeneral> sharedGenerals;
	
	public FacebookFriend() {
		selected = false;
	}
	
	/**
	 * The three lists are created first inside the try, so JSON that fails even on "name" still
	 * yields empty, non-null lists; the no-argument constructor leaves them null. Any exception
	 * stops parsing and keeps the items already added.
	 */
	public FacebookFriend(JSONObject jsonObject) {
		selected = false;
		if (jsonObject != null) {
			try {
				sharedSchedules = new ArrayList<FacebookSchedule>();
				sharedLocations = new ArrayList<FacebookLocation>();
				sharedGenerals = new ArrayList<FacebookGeneral>();
				
				this.name = jsonObject.getString("name");
				this.id = jsonObject.getString("id");
				
				// cover
				JSONObject jsonCover = jsonObject.optJSONObject("cover");
				if (jsonCover != null) {
					// A cover object without "source" throws and ends parsing before any shares
					// are read.
					this.cover = jsonCover.getString("source");
				}
				
				// shares
				JSONObject jsonShares = jsonObject.optJSONObject(FacebookApplication.getApplicationNamespaceShare());
				// The key is the namespace plus ":share", so namespace "ns" looks up "ns:share";
				// without it the lists stay empty.
				if (jsonShares != null) {
					JSONArray jsonData = jsonShares.getJSONArray("data");
					
					for (int i = 0; i < jsonData.length(); i++) {
						// Each element wraps its payload in its own "data" object, and one payload
						// may hold several kinds at once, each added to its own list.
						JSONObject jsonEntry = jsonData.getJSONObject(i).getJSONObject("data");
						
						// Search for each possible model embedded in this API call.
						JSONObject jsonSchedule = jsonEntry.optJSONObject("schedule");
						JSONObject jsonLocation = jsonEntry.optJSONObject(FacebookLocation.OBJECT_KEY);
						JSONObject jsonGeneral  = jsonEntry.optJSONObject(FacebookGeneral.OBJECT_KEY);
						
						// If the schedule exists, add it
						if (jsonSchedule != null) {
							FacebookSchedule schedule = new FacebookSchedule(jsonSchedule);
							
							// Only add these items if they have a valid id
							if (schedule.hasValidId()) {
								// Ensure there are no duplicates
								if (!sharedSchedules.contains(schedule)) {
									sharedSchedules.add(schedule);
								} else {
									new StringBuilder("Already have this schedule").append(schedule);
								}
							} else {
								new StringBuilder("No Valid Id\n").append(schedule);
							}
						}
						
						// If the location exists, add it
						if (jsonLocation != null) {
							FacebookLocation location = new FacebookLocation(jsonLocation);
							
							// Only add these items if they have a valid id
							if (location.hasValidId()) {
								// Ensure there are no duplicates
								if (!sharedLocations.contains(location)) {
									sharedLocations.add(location);
								} else {
									new StringBuilder("Already have this location").append(location);
								}
							} else {
								new StringBuilder("No Valid Id\n").append(location);
							}
						}
						
						// If the general share exists, add it
						if (jsonGeneral != null) {
							FacebookGeneral general = new FacebookGeneral(jsonGeneral);
							// contains calls equals on the new general, whose id hasValidId has
							// just checked, and the ids are compared ignoring case, so "A1" and
							// "a1" count as the same share.
							if (general.hasValidId()) {
								// Ensure there are no duplicates
								if (!sharedGenerals.contains(general)) {
									sharedGenerals.add(general);
								} else {
									new StringBuilder("Already have this schedule").append(general);
								}
							} else {
								new StringBuilder("No Valid Id\n").append(general);
							}
						}
						
					}
				}
			} catch (Exception e) {
				if (e instanceof JSONException) {
					new StringBuilder("Error in loadFromJSON:\n").append(jsonObject.toString());
				}
			}
		}
	}

	public boolean hasValidId() {
		boolean valid = true;
		// Only null and the empty string fail; an id of spaces passes.
		valid = valid && id != null && !"".equalsIgnoreCase(id);
		return valid;
	}
	
	public boolean equals(Object o) {
		if (o instanceof FacebookFriend) {
			FacebookFriend fo = (FacebookFriend)o;
			// Ids are compared ignoring case; this.id must be non-null or the call throws.
			return this.id.equalsIgnoreCase(fo.id);
		}
		return super.equals(o);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only schedules are listed, and sharedSchedules must be non-null, which only the JSON
		// constructor sets.
		for (FacebookSchedule schedule : this.sharedSchedules) {
			sb.append(schedule + "\n");
		}
		
		return "name:" + this.name + "\nid:" + this.id + "\ncover:" + cover + "\nSchedules:\n" + sb.toString();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
