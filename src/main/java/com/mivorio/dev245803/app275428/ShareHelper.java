/*
 * Builds the share dialog: its positive button sends the app's share text through the system
 * chooser, and its negative button just closes it.
 */
package com.mivorio.dev245803.app275428;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The dialog that offers to tell others about the app.
 */
final class ShareHelper {
    private ShareHelper() {
    }

    /**
     * The click listener captures the activity, which supplies both the strings and the context
     * that starts the chooser.
     */
    static Dialog createDialog(final Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.share).setMessage(R.string.share_app_text)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same share_app_text shown as the dialog message becomes the
                        // plain-text body that is sent; createChooser makes the user pick the
                        // target app every time.
                        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }
}
