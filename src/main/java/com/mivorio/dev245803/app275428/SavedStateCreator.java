/*
 * Parcelable.Creator for SlidingPanelSavedState. createFromParcel rebuilds one state from the
 * parcel, and newArray returns a typed array of the given size holding nulls.
 */
package com.mivorio.dev245803.app275428;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a SlidingPanel's saved state back from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new SlidingPanelSavedState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanelSavedState[size];
    }
}
