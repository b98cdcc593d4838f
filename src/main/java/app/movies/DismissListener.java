/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the activity argument is
 * not kept.
 */
package app.movies;

import android.content.DialogInterface;

import live.playerlatino.MainActivity;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
