/*
 * Holds six boolean display flags for document navigation and carries them across Android Parcels.
 * Each flag is written as its string form and read back with Boolean.valueOf in the same fixed
 * order, so writeToParcel and readFromParcel must list the fields identically. CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.zalrenex.maas360.android.utilities;

import android.os.Parcel;
import android.os.Parcelable;

public class DocsNavigationRestrictions implements Parcelable {
	private boolean showFiles, showDirs, showSources, showSelectedFolder, showOnlySignedInSources, showOnlyWritableSources;

	public boolean shouldShowFiles() {
		return showFiles;
	}

	public boolean shouldShowDirs() {
		return showDirs;
	}

	public boolean shouldShowSources() {
		return showSources;
	}
	public boolean shouldShowSelectedFolder() {
		return showSelectedFolder;
	}
	public boolean shouldShowOnlySignedInSources() {
		return showOnlySignedInSources;
	}
	public boolean shouldShowOnlyWritableSources() {
		return showOnlyWritableSources;
	}
	
	/**
	 * Returns the same static CREATOR instance used by the Parcelable machinery.
	 */
	public static Parcelable.Creator<DocsNavigationRestrictions> getCreator() {
		return CREATOR;
	}
	
	public DocsNavigationRestrictions(boolean showFiles, boolean showDirs, boolean showSources, boolean showSelectedFolder,boolean showOnlySignedInSources, boolean showOnlyWritableSources) {
		this.showFiles = showFiles;
		this.showDirs = showDirs;
		this.showSources = showSources;
		this.showSelectedFolder = showSelectedFolder;
		this.showOnlySignedInSources = showOnlySignedInSources;
		this.showOnlyWritableSources = showOnlyWritableSources;
	}
	
	/**
	 * The fields start false and are filled only by readFromParcel, which must read the parcel
	 * from where the matching write began.
	 */
	public DocsNavigationRestrictions(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {

		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout; a new flag must be appended at the same position here
		// and in readFromParcel.
		dest.writeString(String.valueOf(showFiles));
		dest.writeString(String.valueOf(showDirs));
		dest.writeString(String.valueOf(showSources));
		dest.writeString(String.valueOf(showSelectedFolder));
		dest.writeString(String.valueOf(showOnlySignedInSources));
		dest.writeString(String.valueOf(showOnlyWritableSources));
	}

	public void readFromParcel(Parcel in) {
		// Boolean.valueOf gives true only for "true" in any case; null or any other string gives
		// false.
		showFiles = Boolean.valueOf(in.readString());
		showDirs = Boolean.valueOf(in.readString());
		showSources = Boolean.valueOf(in.readString());
		showSelectedFolder = Boolean.valueOf(in.readString());
		showOnlySignedInSources = Boolean.valueOf(in.readString());
		showOnlyWritableSources = Boolean.valueOf(in.readString());
	}

	public static final Parcelable.Creator<DocsNavigationRestrictions> CREATOR = new Parcelable.Creator<DocsNavigationRestrictions>() {

		@Override
		public DocsNavigationRestrictions createFromParcel(Parcel in) {
			return new DocsNavigationRestrictions(in);
		}

		@Override
		public DocsNavigationRestrictions[] newArray(int size) {
			// The array is filled with nulls for the caller to populate.
			return new DocsNavigationRestrictions[size];
		}

	};

}
