/*
 * Launches the app once on Robolectric as a command-line run and prints the text, both needle
 * angles and the face drawable after each reading. The test method sets up the sensor and the
 * activity and then feeds the readings; screen and needle only read views. They rely on each
 * needle carrying a rotation animation, because needle reads its target angle by reflection.
 */
package com.pelveren.appfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command: Robolectric plays the Android host. It launches the manifest's launcher
 * activity, gives the device a pressure sensor (none for -Dreadings=none), sends each reading of
 * -Dreadings (hPa, comma separated) as the sensor would, and prints what the screen then shows.
 * mvn -q test -Dtest=Start -Dreadings=1013.25,950,880
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dreadings, one reading at standard sea-level pressure is sent.
        String readings = System.getProperty("readings", "1013.25");
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // The sensor must be in place before setup, or the activity finds no pressure sensor.
        if (!readings.equals("none")) shadowOf(sm).addSensor(sensor);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This starts whatever activity the manifest names as launcher; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Idling runs the work the activity posted while starting, including the toast when there
        // is no sensor.
        ShadowLooper.idleMainLooper();
        System.out.println("launched " + main.getSimpleName());
        if (readings.equals("none")) {
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text);
            System.out.println("no pressure sensor; toast \"" + toast.getText() + "\"; screen: " + screen(activity));
            return;
        }
        // The first reading comes at once and 1.2 s pass after it; later ones come at the
        // sensor's normal rate (200 ms). The app itself draws or skips each one.
        String[] values = readings.split(",");
        for (int i = 0; i < values.length; i++) {
            // The waits are 0 ms for the first reading, 1400 ms for the second, which clears the
            // 1.2 s window, and 200 ms for each later one; for 1013.25,950,880 the readings arrive
            // at 0, 1400 and 1600 ms.
            ShadowLooper.idleMainLooper(i == 0 ? 0 : i == 1 ? 1400 : 200, TimeUnit.MILLISECONDS);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] {Float.parseFloat(values[i].trim())}).build());
            ShadowLooper.idleMainLooper();
            System.out.println("reading " + values[i].trim() + " hPa; screen: " + screen(activity));
        }
    }

    private static String screen(Activity activity) {
        TextView text = activity.findViewById(R.id.Altitude);
        View face = activity.findViewById(R.id.Face);
        // The id of the background drawable becomes a resource entry name, such as face or face1,
        // for printing.
        int faceId = shadowOf(face.getBackground()).getCreatedFromResId();
        // The newline becomes " | ", so each screen fits on one printed line.
        return "\"" + text.getText().toString().replace("\n", " | ") + "\", needles at "
                + needle(activity, R.id.Strelka) + " and " + needle(activity, R.id.Strelka1)
                + " degrees, face " + activity.getResources().getResourceEntryName(faceId);
    }

    private static Object needle(Activity activity, int id) {
        // This is the angle the needle's RotateAnimation turns to, returned as a boxed Float
        // because it is only printed.
        return ReflectionHelpers.getField(activity.findViewById(id).getAnimation(), "mToDegrees");
    }
}
