/*
 * Button handler for a dialog built from a JSON object; the dialog it closes is the one passed in,
 * not the one reported by the click.
 */
package app.movies;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import live.playerlatino.MainActivity;

import org.json.JSONObject;

/**
 * Opens the "url" of the given JSON object, if any, and dismisses the dialog.
 */
public class OpenUrlListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final JSONObject json;
    public final AlertDialog dialog;

    public OpenUrlListener(MainActivity activity, JSONObject json, AlertDialog dialog) {
        this.activity = activity;
        this.json = json;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // optString returns "" when "url" is absent, so a missing or empty value simply opens
        // nothing.
        if (!json.optString("url").isEmpty()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(json.optString("url")));
            activity.startActivity(intent);
        }
        // Dismisses the stored dialog whether or not a link was opened.
        dialog.dismiss();
    }
}
