package app.movies;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import b.a.k.c_2;

import live.playerlatino.MainActivity;

public class DrawerToggle extends c_2 {

    public final MainActivity activity;

    public DrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerLayout,
                        Toolbar toolbar, int openRes, int closeRes) {
        super(host, drawerLayout, toolbar, openRes, closeRes);
        this.activity = activity;
    }

    @Override
    public void a(View drawerView) {
        super.a(drawerView);
        activity.navigationMenu.setSelectedGroup(0);
    }

    @Override
    public void b(View drawerView) {
        super.b(drawerView);
    }
}
