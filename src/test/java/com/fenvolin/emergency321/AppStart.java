package com.fenvolin.emergency321;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its user does (README: "Start the app"): the launcher intent from the
 * manifest, location and phone permissions granted, a location fix in Quezon City, the app pointed
 * at the stand-in server (stubs/server). Once the stored region, province and city have come from
 * the server's geocoding answer, it prints them and the texts on screen, and saves screenshots of
 * the main screen, the Medical results, Settings and FAQ to target/screenshots/. Not part of the
 * suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        online();
        grantPermissions();
        enableLocationProviders();
        MainActivity activity = launch().get();
        deliverFix(LAT, LON);
        waitFor("the address", () -> !SharedPrefUtils.getRegion(activity).isEmpty());
        System.out.println("Stored address: region " + SharedPrefUtils.getRegion(activity) + ", province "
                + SharedPrefUtils.getProvince(activity) + ", city " + SharedPrefUtils.getCity(activity));

        System.out.println("Screen texts: " + texts(activity.getWindow().getDecorView()));
        screenshot(activity, "main");

        tapService(activity, "Medical");
        results(activity);
        screenshot(activity, "results");
        screenshot(Robolectric.setupActivity(SettingsActivity.class), "settings");
        screenshot(Robolectric.setupActivity(FaqActivity.class), "faq");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
