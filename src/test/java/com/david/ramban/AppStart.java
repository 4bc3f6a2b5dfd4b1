/*
 * Drives the app in Robolectric the way a user would. The launcher activity is resolved through
 * the package manager rather than named, so a change of launcher in the manifest is followed here.
 * Each screen is rendered off-screen at a tall fixed size with native graphics, so the PNGs show
 * real drawing.
 */
package com.david.ramban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host here, Robolectric; the normal test run leaves it out (README: the
 * start command). RambanAPP comes from the manifest; this opens the manifest's launcher activity,
 * clicks its button to open the settings screen, writes a PNG of each screen under target/screens/
 * and prints the app's log.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp")
public class AppStart extends AppTestBase
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName turns the manifest's launcher name into a class that can be built;
        // asSubclass throws at once if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        save(main, "main");

        click(main, R.string.open_settings);
        // The click only records the intent it started; building a SettingsActivity from that
        // intent is what actually shows the screen.
        Intent settings = shadowOf(main).getNextStartedActivity();
        save(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get(), "settings");

        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    private static void save(Activity activity, String name) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        // The decor view has a size only because setup() already ran layout; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; the result is ignored because the directory may
        // already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the encoder ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
