/*
 * Carries one int of SlidingPanel state through a Parcel, alongside the View's own saved state;
 * CREATOR rebuilds instances from a parcel.
 */
package com.mivorio.dev245803.app275428;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    /**
     * The single saved value, stored in the parcel after the superclass state.
     */
    int value;

    /**
     * Reads the superclass state first and then value. This order must match writeToParcel.
     */
    SlidingPanelSavedState(Parcel parcel) {
	super(parcel);
	this.value = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
	super.writeToParcel(parcel, flags);
	parcel.writeInt(this.value);
    }
}
