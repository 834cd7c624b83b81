/*
 * An AdAdapter that never shows anything. Preparing, availability, view ownership and adding a
 * view all return false, createAdView returns null, and the ad size is 0 by 0.
 */
package com.mivorio.dev245803.app275428;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdAdapter extends AdAdapter {

    @Override
    public final boolean prepare(Activity activity) {
        return false;
    }

    @Override
    public final View createAdView(LayoutInflater layoutInflater) {
        // A null view is returned here, so any caller that uses the result must handle null.
        return null;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean ownsView(View view) {
        return false;
    }

    @Override
    public final boolean addAdView(Activity activity, ViewGroup viewToBeAdded, AdSdkListener sdkListener) {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

}
