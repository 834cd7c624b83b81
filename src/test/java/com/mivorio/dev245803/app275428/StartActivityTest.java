/*
 * Launches the start screen at 480 by 800 with native graphics, prints every visible non-empty
 * text view depth first, and draws the window into a PNG. The test then checks the three sections
 * and that tapping the second opens the radio activity. The printed text feeds both the console
 * and the order check on the section names.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, prints the first screen's text and draws it into
 * target/start.png; README names this as the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
    private static void printText(View view, StringBuilder out) {
        // Only visible views with text are printed, so hidden or empty labels do not change the
        // order check.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Recurses into every child in index order, which matches the on-screen order for a
        // vertical list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void listsTheSectionsAndOpensTheOneTapped() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // The decor view is laid out by hand so drawing and text collection see a sized layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder text = new StringBuilder();
        printText(root, text);
        System.out.print(text);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; the file is overwritten on each run.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ListView list = activity.getListView();
        assertEquals(3, list.getCount());
        // Section names appear one per line in list order, so position 1 is the second radio
        // section.
        assertTrue(text.toString().contains("Radio 34015\nRadio 34017\nNews\n"));
        shadowOf(list).performItemClick(1);
        assertEquals(Radio34017.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
