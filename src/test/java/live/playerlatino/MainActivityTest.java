/*
 * Checks with Robolectric that MainActivity, once set up and showing its welcome text, lists its
 * six fixed drawer groups in this order and shows button1 on the home screen.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.movies.MenuGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsWithDrawerGroupsAndHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // menuGroups is read only after textView1 starts with "Bienvenido", so the groups are
        // checked once the home screen text is in place.
        waitUntil(() -> ((TextView) activity.findViewById(R.id.textView1)).getText().toString().startsWith("Bienvenido"));

        List<String> groups = new ArrayList<>();
        for (MenuGroup group : activity.menuGroups) {
            groups.add(group.title);
        }
        // The list is compared as a whole, so an extra, missing or reordered group fails the test.
        assertEquals(List.of("Listas M3U", "Temas", "Configuración", "Privacidad", "Pro (Sin anuncios)", "Facebook"), groups);
        assertTrue(activity.findViewById(R.id.button1).isShown());
    }
}
