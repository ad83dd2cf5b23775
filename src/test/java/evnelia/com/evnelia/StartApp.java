/*
 * Runs the app as its launcher does and reports what it shows: the splash activity is set up, two
 * seconds of looper time let it start the next activity, and that activity is built from the
 * started intent. Once the menu has its tabs, the visible, non-empty texts of the main window and
 * of each shown dialog window are printed. The last window printed, the top dialog or else the
 * main screen, is drawn into a PNG.
 */
package evnelia.com.evnelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.activity.SplashActivity;
import evnelia.com.evnelia.object.ScrollableTabView;

/**
 * The app's start in its host, Robolectric (README: "Start the app"); not part of the test run.
 * Opens the launcher activity, lets the splash pass, prints what the main screen and the dialogs
 * on it show and writes the top one to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds are enough for the splash's delayed start, which StartTest shows fires
        // between 1.9 and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class named by the intent is loaded; asSubclass throws a ClassCastException if it is
        // not a MainActivity.
        MainActivity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(MainActivity.class), next).setup().get();
        // The menu dialog counts as ready only when its view exists and its tab view holds at
        // least one tab.
        Waits.waitFor(() -> {
            Fragment menu = main.getSupportFragmentManager().findFragmentByTag("menu");
            return menu != null && menu.getView() != null
                    && ((ScrollableTabView) menu.getView().findViewById(R.id.tab_view)).getTabCount() > 0;
        });
        View root = main.getWindow().getDecorView();
        System.out.println("Main screen (" + main.getClass().getSimpleName() + "):");
        print(root);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println("On top of it, " + fragment.getClass().getSimpleName() + ":");
                // root is reassigned for each shown dialog, so the picture below is of the last
                // one found.
                root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                print(root);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException when the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * Prints only visible views with text; an invisible or gone group hides all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
