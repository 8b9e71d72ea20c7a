/*
 * Runs the app by hand inside Robolectric against a local test server and reports what appears. It
 * launches the manifest's launcher activity and follows up to five hand-offs to whatever activity
 * starts next. It prints each screen's visible view tree and saves a PNG of the last screen.
 * Native graphics mode and the fixed 360x640 dp xhdpi qualifier make the screenshot real pixels of
 * a phone-sized window.
 */
package org.valrito.noorreader.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.testing.TestServer;

/**
 * The by-hand start: `mvn test -Dtest=LaunchApp` (surefire's default run skips this class). It
 * starts the server stand-in of stubs/server, points the app at it, starts the manifest's launcher
 * activity as a new user would on first run, follows the screens the app opens until one stays,
 * prints what each shows and writes a screenshot of the last to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // TestServer.start is called before any activity exists, so that the app's first requests
        // during launch find the server.
        System.out.println("server stand-in: " + TestServer.start());

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name from the launch intent and built with that intent,
        // as the system would start it.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Following at most five hand-offs stops a chain of screens that keep starting others. A
        // screen counts as the one that stays when no intent is queued after three seconds of
        // looper time.
        for (int screens = 0; screens < 5; screens++) {
            print(activity);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null)
                break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // The last screen is printed again here, since one reached on the fifth hand-off is not
        // printed inside the loop.
        print(activity);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launch.png");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are left out of the printout, and so are all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only views with a positive ID get a resource name; views without an ID print none.
        String id = view.getId() > 0 ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    private static String idName(View view) {
        try {
            // An ID with no resource entry makes getResourceEntryName throw
            // Resources.NotFoundException, a RuntimeException, so the name is left blank.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
