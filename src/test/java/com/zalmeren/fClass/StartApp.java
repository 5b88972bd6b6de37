/*
 * Boots the app under Robolectric, opens the activity that the package manager resolves for a
 * launcher intent, prints the stub server's address and the texts on that screen, and saves a
 * rendering of it as a PNG. start() drives the whole run: it resolves and builds the activity,
 * drains the main looper, then passes the decor view to printTexts and to a fixed 1080 by 1920
 * measure, layout and draw. printTexts walks the view tree depth first and descends only into
 * visible views.
 */
package com.zalmeren.fClass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of starting the app (README): the stub server runs (TestMyApplication), the
 * manifest's launcher screen opens, its texts are printed and a PNG of it is written to
 * target/screenshots/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Limiting the intent to the app's own package makes queryIntentActivities return only
        // this app's launcher activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first match is taken. An empty list throws IndexOutOfBoundsException, and asSubclass
        // throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Runs everything already queued on the main looper, so the printed texts and the picture
        // show the screen after its posted work has run.
        shadowOf(Looper.getMainLooper()).idle();

        // This is the same server object that TestMyApplication pointed the app's server setting
        // at, on the port it got when started with 0.
        System.out.println("server: http://127.0.0.1:" + TestMyApplication.server().getPort() + "/");
        System.out.println("screen: " + screen.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Measures and lays out at exactly the bitmap's size, so the drawing fills the 1080 by
        // 1920 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is named after the activity's simple
        // class name. An earlier file with the same name is overwritten.
        File png = new File("target/screenshots/" + screen.getSimpleName() + ".png");
        // The result of mkdirs is not checked, so a folder that cannot be made shows up as the
        // stream's FileNotFoundException.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    /**
     * Prints each TextView's text, or its hint in brackets when the text is empty, indented by two
     * spaces. For example, an empty field with the hint Phone prints "  [Phone]", and an empty
     * field with no hint prints nothing.
     */
    private static void printTexts(View view) {
        // INVISIBLE and GONE both return here, which also skips every child of a hidden parent.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
