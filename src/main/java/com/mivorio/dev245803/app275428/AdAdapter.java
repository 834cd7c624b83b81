/*
 * Declares the hooks an ad network adapter supplies: preparing it for an activity, creating its
 * view or adding it to a container along with a listener, and reporting whether it is available,
 * whether it owns a given view, and the ad's size.
 */
package com.mivorio.dev245803.app275428;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: what the app asks of an ad network's adapter. The only adapter is EmptyAdAdapter,
 * which shows no ads.
 */
public abstract class AdAdapter {
    public abstract boolean prepare(Activity activity);

    public abstract View createAdView(LayoutInflater layoutInflater);

    protected abstract boolean isAvailable();

    protected abstract boolean ownsView(View view);

    public abstract boolean addAdView(Activity activity, ViewGroup viewToBeAdded, AdSdkListener sdkListener);

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();
}
