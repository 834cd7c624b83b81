/*
 * Shows each string in the platform's one-line list row, using ArrayAdapter's own text binding.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list of titles, one plain row each.
 */
public class ListItemAdapter extends ArrayAdapter<String> {
    public ListItemAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
