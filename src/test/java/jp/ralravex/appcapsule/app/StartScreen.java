package jp.ralravex.appcapsule.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import jp.ralravex.appcapsule.sdk.EntryActivity;

/**
 * The README's start (not part of the test suite): the server stand-in with its data, the launcher
 * starting EntryActivity, start-up run to the home screen; prints the activity shown with the texts
 * of its views and saves a screenshot to target/start-home.png.
 * Run (README, Start): mvn -q -B test-compile surefire:test@default-test -Dtest=StartScreen
 *     -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        AppHarness h = new AppHarness();
        h.launch(EntryActivity.class);
        Activity home = h.waitFor(HomeActivity.class);
        h.runUntil("the home screen drawn", () -> home.getWindow().getDecorView().getWidth() > 0);
        System.out.println("Showing: " + h.describe());
        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        h.settle();
        System.out.println("Then: " + h.describe());
    }
}
