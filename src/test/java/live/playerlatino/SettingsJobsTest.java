/*
 * Robolectric tests that drive MainActivity's drawer, menu key and toolbar button, and the
 * Opciones settings screen, then check what was saved and what was started. The helpers find a
 * drawer group by title and click it through its flat list position, tap a settings row and
 * optionally an entry of its choice dialog, and resolve colour attributes from a theme. The tests
 * share state through the "pref" SharedPreferences, the static FirebaseMessaging.topics collection
 * and StandInServer's request log. Each setting or theme change is checked through the restart:
 * MainActivity finishes, and a new one is built from the intent it started.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.movies.MenuOption;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import live.playerlatino.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {

    /**
     * Opens the private preferences file "pref", which the tests seed before starting activities
     * and read back to see what the app saved.
     */
    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /**
     * Searches linearly by exact title. It throws AssertionError rather than returning -1, so a
     * missing group fails with its title named instead of feeding a bad index into a click.
     */
    static int groupIndex(MainActivity activity, String title) {
        for (int i = 0; i < activity.menuGroups.size(); i++) {
            if (activity.menuGroups.get(i).title.equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no drawer group " + title);
    }

    /** Taps the drawer group with this title. */
    static void tapGroup(MainActivity activity, String title) {
        ExpandableListView menu = activity.navigationMenu;
        int group = groupIndex(activity, title);
        // A group index is not a list row, because expanded children take rows too. The packed
        // group position is turned into its flat position, and performItemClick runs the same
        // item-click handling as a real tap.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }

    /** Taps a setting's row, then an entry of its choice dialog when given. */
    static void choose(PreferenceFragment settings, int row, int entry) {
        ((ListView) settings.getView().findViewById(android.R.id.list)).performItemClick(null, row, row);
        // A negative entry means the row opens no choice dialog, as with the Notificaciones row.
        if (entry >= 0) {
            // The row click has just opened this dialog, so it is the latest AlertDialog.
            AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(choices).clickOnItem(entry);
            // the platform dismisses it from a view post that Robolectric leaves pending
            choices.dismiss();
        }
        waitUntil(() -> true);
    }

    static int themeColor(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value. If the attribute is
        // not set, value.data keeps the new TypedValue's 0.
        theme.resolveAttribute(attr, value, true);
        return value.data;
    }

    @Test
    public void settingsFromDrawerAndMenuKeyKeepOptionsAndOrderChangeRestartsMain() {
        // Seeds the "general" topic so the next assert shows startup removed it while
        // notificaciones_general is still unset.
        FirebaseMessaging.topics.add("general");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(FirebaseMessaging.topics.contains("general"));

        tapGroup(main, "Configuración");
        ShadowActivity.IntentForResult fromDrawer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Opciones.class.getName(), fromDrawer.intent.getComponent().getClassName());
        // The drawer entry and the menu key both start Opciones with request code 200, which is
        // the request the result at the end of this test answers.
        assertEquals(200, fromDrawer.requestCode);
        // A key press is sent as a down and an up event, as the hardware would send it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowActivity.IntentForResult fromKey = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Opciones.class.getName(), fromKey.intent.getComponent().getClassName());
        assertEquals(200, fromKey.requestCode);

        // Saved before Opciones is built, so the parental checkbox must show the stored value.
        pref().edit().putBoolean("parental", true).apply();
        Opciones opciones = Robolectric.buildActivity(Opciones.class, fromKey.intent).setup().get();
        PreferenceFragment settings = (PreferenceFragment) opciones.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(texts(settings.getView()).contains("Sin agrupar"));
        assertTrue(((CheckBoxPreference) settings.findPreference("parental")).isChecked());
        // Row 3 opens no dialog and leaves result code 0. It is also what turns on
        // notificaciones_general, which is checked below.
        choose(settings, 3, -1); // Notificaciones
        assertEquals(0, shadowOf(opciones).getResultCode());
        // Entry 1 of row 1 stores "2" under ordenLista and sets result code 2. The index and the
        // stored value differ by one here.
        choose(settings, 1, 1); // Orden de los canales: Agrupados por categoría
        assertEquals(2, shadowOf(opciones).getResultCode());
        assertEquals("2", pref().getString("ordenLista", ""));
        assertTrue(pref().getBoolean("notificaciones_general", false));

        // Handing result code 2 back to MainActivity makes it start a new MainActivity and finish
        // itself.
        shadowOf(main).receiveResult(fromKey.intent, 2, null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        // The rebuilt activity now subscribes to "general" because notificaciones_general is true.
        assertTrue(FirebaseMessaging.topics.contains("general"));
    }

    @Test
    public void eachThemeRestartsMainWithItsColoursAndIsKept() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Resources res = main.getResources();
        List<MenuOption> themes = main.menuChildren.get(main.menuGroups.get(groupIndex(main, "Temas")));
        assertEquals(12, themes.size());
        // Kept outside the loop so that afterwards it holds the last theme's style id for the
        // Opciones check.
        int style = 0;
        for (int i = 0; i < themes.size(); i++) {
            // Each pass works on the newly built activity, so the group is tapped again before its
            // child is clicked.
            tapGroup(main, "Temas");
            ExpandableListView menu = main.navigationMenu;
            int group = groupIndex(main, "Temas");
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, i)), i);
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertTrue(main.isFinishing());

            main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            // The style is looked up by the same name as the menu label.
            style = res.getIdentifier(themes.get(i).label, "style", main.getPackageName());
            Resources.Theme expected = res.newTheme();
            expected.applyStyle(style, true);
            int primary = themeColor(expected, R.attr.colorPrimary);
            assertEquals(themes.get(i).label, primary, ((ColorDrawable) main.toolbar.getBackground()).getColor());
            // The alpha byte is forced to ff before comparing with the parsed accent string, so
            // only the colour is compared. For example, 0x00ff4081 becomes 0xffff4081.
            assertEquals(themes.get(i).label, themeColor(expected, R.attr.colorAccent) | 0xff000000, Color.parseColor(MainActivity.accentColor));
            // The saved theme is the child's index as text, so the third theme stores "2".
            assertEquals(String.valueOf(i), pref().getString("tema", ""));
        }

        // Built without an intent, Opciones must still use the last theme saved, compared by
        // colorPrimary.
        Opciones opciones = Robolectric.buildActivity(Opciones.class).setup().get();
        Resources.Theme last = res.newTheme();
        last.applyStyle(style, true);
        assertEquals(themeColor(last, R.attr.colorPrimary), themeColor(opciones.getTheme(), R.attr.colorPrimary));
    }

    @Test
    public void privacyPageTextShowsInDialog() {
        pref().edit().putInt("mensaje_id", 2).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapGroup(main, "Privacidad");
        // The dialog is shown only after the page is fetched, so this polls until the latest
        // dialog is the androidx AlertDialog, not the framework one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("Política de privacidad") && text.contains("La aplicación no guarda datos personales."));
        // The page's HTML markup must come through as plain text, not literal tags.
        assertFalse(text.contains("<p>"));
        // The server's request log proves the text came from the privacy URL.
        assertTrue(StandInServer.requests().toString().contains("GET " + StandInServer.PRIVACY_URL));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void facebookFromDrawerAndHomeButtonOpensWebPageOrAppPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapGroup(main, "Facebook");
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
        main.findViewById(R.id.button2).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(main.getPackageManager()).installPackage(facebook);
        tapGroup(main, "Facebook");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("fb://page/"));
        main.findViewById(R.id.button2).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("fb://page/"));
    }
}
