package com.soltador.skf_imx_8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cloud.Cloud;
import device.Devices;

/**
 * The host's part of starting the app: starts the cloud stand-in, points the app's cloud.url setting
 * at it and prints its address and users, then starts the launcher activity as a launcher would,
 * follows the app's activities it starts, and saves a PNG of the screen it lands on to
 * target/screens/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the launcher activity and returns the activity that the app ends on. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Only the app's own screens are followed, not e.g. the system's permission dialog.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Cloud cloud = Cloud.start();
        System.setProperty("cloud.url", cloud.url());
        System.out.println("cloud stand-in at " + cloud.url() + ", its users:");
        for (String user : cloud.users()) {
            System.out.println("  " + user);
        }
        // The device stand-in's devices come in range: Bluetooth on, location allowed by the user.
        Devices devices = Devices.inRange();
        System.out.println("device stand-in: Bluetooth on, location allowed, in range: "
                + devices.fresh.name + " (new), " + devices.configured.name + " (configured)");
        Activity activity = launch();
        System.out.println("started " + activity.getLocalClassName() + ", screen saved to "
                + screenshot(activity, activity.getLocalClassName()));
    }
}
