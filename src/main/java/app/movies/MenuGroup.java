/*
 * Title and icon resource for one expandable menu header.
 */
package app.movies;

import live.playerlatino.R;

public class MenuGroup {
    public String title = "";
    public int iconRes = R.drawable.ic_menu_send;

    public MenuGroup(String title){
        this.title = title;
    }
}
