/*
 * Start screen that lists the sections from section_titles; tapping row n launches the activity
 * whose simple class name is entry n of section_classes, inside the app's package.
 */
package com.mivorio.dev245803.app275428;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The first screen: the app's sections (section_titles), each opening its activity
 * (section_classes).
 */
public class StartActivity extends SherlockListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectorListAdapter adapter = new SelectorListAdapter(this);
        for (String title : getResources().getStringArray(R.array.section_titles)) {
            adapter.add(title);
        }
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Relies on both arrays having the same length and order; e.g. entry "Radio34017" at the
        // tapped position starts <package>.Radio34017, and a position past the end of
        // section_classes throws.
        String name = getResources().getStringArray(R.array.section_classes)[position];
        startActivity(new Intent().setClassName(this, getPackageName() + "." + name));
    }
}
