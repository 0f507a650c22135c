package com.bridania.master.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.FacebookSdk;

/**
 * A Facebook user as the sharing screens show it: id and name. Passed between screens as a
 * Parcelable (FacebookFriend extends it and is read back through this CREATOR).
 */
public class FacebookAccount implements Parcelable {

	public String id;
	public String name;

	public FacebookAccount() {
	}

	protected FacebookAccount(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	/**
	 * The Graph API picture of this account at the given size, on the SDK's current domain.
	 */
	public String getProfileImageUrl(int width, int height) {
		return "https://graph." + FacebookSdk.getFacebookDomain() + "/" + id + "/picture?width=" + width + "&height=" + height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Creator<FacebookAccount> CREATOR = new Creator<FacebookAccount>() {
		@Override
		public FacebookAccount createFromParcel(Parcel in) {
			return new FacebookAccount(in);
		}

		@Override
		public FacebookAccount[] newArray(int size) {
			return new FacebookAccount[size];
		}
	};
}
