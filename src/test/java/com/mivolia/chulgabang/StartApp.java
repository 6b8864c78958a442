/*
 * Walks Splash, Agreement and Main in order, launching each screen from the intent the previous
 * one started, so each step needs the one before it to have finished. launch builds whatever
 * activity an intent names. save renders an activity's window into a PNG file.
 */
package com.mivolia.chulgabang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionRequestActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app in Robolectric against the server replacement as a first-time
 * user would, and saves each screen it shows under target/screens/. It asserts nothing.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The phone's position, as its LocationManager gives it.
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers are enabled and a fix is placed at the seeded area's coordinates, so
        // Home's address lookup lands in the area the server seeds.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(LAT));
        fix.setLongitude(Double.parseDouble(LNG));
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // Launched as Android launches the manifest's launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save("Splash", splash);

        // The access panel's button, then the permission request, allowed.
        splash.findViewById(R.id.bt_permit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // button1 is the alert's positive button, which starts the permission request activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(app).getNextStartedActivity();
        PermissionRequestActivity permissions = Robolectric.buildActivity(PermissionRequestActivity.class, request).create().get();
        String[] asked = request.getStringArrayExtra("permissions");
        shadowOf(app).grantPermissions(asked);
        // The result array is all zeros, which is PERMISSION_GRANTED for each permission.
        permissions.onRequestPermissionsResult(1, asked, new int[asked.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Splash leaves only after its delays and the guest registration have run, so the looper
        // runs until it finishes.
        idleUntil(() -> splash.isFinishing());

        // The terms, agreed.
        Activity agreement = launch(shadowOf(app).getNextStartedActivity());
        save("Agreement", agreement);
        // Select-all checks every box, which enables the agree button.
        agreement.findViewById(R.id.checkBox5).performClick();
        // Agreeing starts Main, which the next launch picks up.
        agreement.findViewById(R.id.button).performClick();

        // Main with Home, which finds the address of the phone's position.
        Activity main = launch(shadowOf(app).getNextStartedActivity());
        // Waits until Home's address text is filled in, which needs the server's answer.
        idleUntil(() -> ((TextView) main.findViewById(R.id.hTextView1)).getText().length() > 0);
        save("Main", main);
    }

    private Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so any activity that was started can be
        // built without knowing its type in advance.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs whatever the new activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void save(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 1080 by 1920, so the bitmap of the same
        // size holds all of it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File file = new File("target/screens/" + name + ".png");
        // Creates the folder on first use; if it already exists, mkdirs leaves it as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + file.getPath());
    }
}
