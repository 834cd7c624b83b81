/*
 * Pairs a resolved activity with a usage weight that AppSorter fills in, and defines the order
 * Collections.sort gives the entries.
 */
package com.mivorio.dev245803.app275428;

import android.content.pm.ResolveInfo;

/**
 * An app that can be started, weighted by how much it was used; heavier entries sort first, and
 * equal ones by package name.
 */
final class AppEntry implements Comparable<AppEntry> {
    final ResolveInfo info;
    float weight;

    AppEntry(ResolveInfo info) {
        this.info = info;
    }

    @Override
    public int compareTo(AppEntry other) {
        // The arguments are swapped so larger weights come first: for weights 2.0 and 1.5, the 2.0
        // entry compares as smaller and sorts ahead.
        int byWeight = Float.compare(other.weight, weight);
        return byWeight != 0 ? byWeight : info.activityInfo.packageName.compareTo(other.info.activityInfo.packageName);
    }
}
