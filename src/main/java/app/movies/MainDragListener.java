/*
 * Singleton drag listener with no state: it passes every drag event to MainActivity.acceptDrag and
 * returns false, so the view reports the event as not handled.
 */
package app.movies;

import android.view.DragEvent;
import android.view.View;

import live.playerlatino.MainActivity;

public final class MainDragListener implements View.OnDragListener {

    public static final MainDragListener INSTANCE = new MainDragListener();

    private MainDragListener() { }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        MainActivity.acceptDrag(view, dragEvent);
        return false;
    }
}
