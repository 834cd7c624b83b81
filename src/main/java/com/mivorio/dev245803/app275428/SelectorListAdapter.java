/*
 * Extends ListItemAdapter so that each non-null row view gets the list selector drawable as its
 * background. This happens on every getView call, recycled views included.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class SelectorListAdapter extends ListItemAdapter {
    public SelectorListAdapter(Context context) {
        super(context);
    }

    /**
     * Here we apply a selector to the returned list item.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final View result = super.getView(position, convertView, parent);
        if (result != null) result.setBackgroundResource(R.drawable.dash_list_selector_holo_light);
        return result;
    }
}
