// Stand-in for the Cast SDK's ExpandedControllerActivity: an empty screen for the cast controls.
package com.google.android.gms.cast.framework.media.widget;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
