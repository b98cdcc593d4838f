/*
 * Handles a choice in a drawer dialog: item 0 shows the discount plans, item 1 the standard plans,
 * and any other index shows neither.
 */
package app.movies;

import android.content.DialogInterface;
import android.view.Gravity;

import live.playerlatino.MainActivity;

public class DrawerMenuListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public DrawerMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                MainActivity.showDiscountPlansFor(activity);
                break;
            case 1:
                MainActivity.showStandardPlansFor(activity);
                break;
        }
        // Runs for every index, so the dialog closes and the drawer shuts even when no plan screen
        // was opened.
        dialog.dismiss();
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}
