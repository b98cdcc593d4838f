package live.playerlatino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.movies.MenuGroup;

import java.io.File;
import java.io.FileOutputStream;

import live.playerlatino.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests: surefire runs it only when named with -Dtest):
 * starts the stand-in server and MainActivity, prints what its screen shows and saves a screenshot
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home screen's text comes from the server's mensaje_inicial
        waitUntil(() -> StandInServer.requests().toString().contains("mensaje_inicial"));
        Thread.sleep(500);
        waitUntil(() -> true);
        StringBuilder groups = new StringBuilder();
        for (MenuGroup group : activity.menuGroups) {
            groups.append(group.title).append(" | ");
        }
        System.out.println("Toolbar: " + activity.toolbar.getTitle());
        System.out.println("Drawer: " + groups);
        System.out.println("Screen: " + texts(activity.findViewById(R.id.content_frame)));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
