/*
 * Ties the toolbar's drawer toggle to a DrawerLayout and resets the activity's navigation menu
 * selection to group 0 each time the drawer opens.
 */
package app.movies;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import live.playerlatino.MainActivity;

public class DrawerToggle extends ActionBarDrawerToggle {

    public final MainActivity activity;

    public DrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerLayout,
                        Toolbar toolbar, int openRes, int closeRes) {
        // The host activity drives the toggle itself; the separate MainActivity reference is kept
        // only to reach its navigation menu when the drawer opens.
        super(host, drawerLayout, toolbar, openRes, closeRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.navigationMenu.setSelectedGroup(0);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
