package live.playerlatino.cast;

import android.view.Menu;

import c.b.b.c.d.c.a_2;
import c.b.b.c.d.c.s.f.b_2;

import live.playerlatino.R;

public class ExpandedControlsActivity extends b_2 {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        // R.menu.cast must contain media_route_menu_item, or the cast route button cannot be
        // bound.
        a_2.a(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
