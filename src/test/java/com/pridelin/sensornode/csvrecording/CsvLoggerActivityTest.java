/*
 * Tests the CSV logging screen by building it directly, without the launcher. The first test
 * grants storage and registers two sensors. It then ticks both, toggles logging on, feeds one
 * event to each and toggles off. Finally it reads back the single file written under the downloads
 * folder. Logging completes asynchronously, so the test polls the main looper until a toast
 * appears. The second test refuses the storage permission and expects the screen to finish.
 */
package com.pridelin.sensornode.csvrecording;

import static com.pridelin.sensornode.Host.addSensor;
import static com.pridelin.sensornode.Host.idle;
import static com.pridelin.sensornode.Host.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.opencsv.CSVReader;
import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.file.MyFileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

/**
 * CSV logging, which the launcher opens only in the paid variant: the tests start at the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvLoggerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans the list for the checkbox whose label equals the sensor name. Every child is cast to
     * CheckBox, so the list must hold only checkboxes, and a missing name fails the test.
     */
    private static CheckBox box(CsvLoggerActivity activity, String sensor) {
        LinearLayout list = activity.findViewById(R.id.mylist);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i)).getText().toString().equals(sensor)) {
                return (CheckBox) list.getChildAt(i);
            }
        }
        throw new AssertionError("no box " + sensor);
    }

    @Test
    public void loggerWritesTheTickedSensorsToANewFile() throws Exception {
        // Granted and mounted before setup; the second test shows the request that setup makes
        // when storage is not granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        // The sampling interval preference is stored as the string "50".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_sensor_rate_ms), "50").commit();
        CsvLoggerActivity activity = Robolectric.buildActivity(CsvLoggerActivity.class).setup().get();
        // Thirteen sensor checkboxes are listed even though this host has only two sensors.
        assertEquals(13, ((LinearLayout) activity.findViewById(R.id.mylist)).getChildCount());
        box(activity, "Accelerometer").performClick();
        box(activity, "LightIntensity").performClick();

        activity.findViewById(R.id.toggleButton).performClick();
        // Logging disables the boxes, and stopping re-enables them.
        assertFalse(box(activity, "Accelerometer").isEnabled());
        send(accelerometer, 1.5f, -2.25f, 9.75f);
        send(light, 321.5f);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                MyFileReader.APPLICATION_DIRECTORY + "/CSVLogger");
        // Up to 100 rounds of 20 ms (about 2 s at most), running the main looper between sleeps
        // until some toast text exists.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Leaves the sampler time to write rows after both events before logging stops.
        Thread.sleep(200);
        activity.findViewById(R.id.toggleButton).performClick();
        assertTrue(box(activity, "Accelerometer").isEnabled());

        File[] files = folder.listFiles();
        // One start/stop cycle yields one file, named with a timestamp and a _1 suffix.
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("CSVLogger_\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d_1\\.csv"));
        // The toast joins the message and the path with no space between them.
        assertEquals("Data saved to" + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        List<String[]> rows;
        try (CSVReader reader = new CSVReader(new FileReader(files[0]))) {
            rows = reader.readAll();
        }
        // A timestamp column, then x, y and z columns for each ticked sensor, even for light,
        // which sends one value.
        assertArrayEquals(new String[]{"Timestamp", "Accelerometer_x", "Accelerometer_y", "Accelerometer_z",
                "LightIntensity_x", "LightIntensity_y", "LightIntensity_z"}, rows.get(0));
        String[] last = rows.get(rows.size() - 1);
        // Last row after the timestamp: the accelerometer's three values, then the light value
        // with its unset y and z written as 0.0.
        assertArrayEquals(new String[]{"1.5", "-2.25", "9.75", "321.5", "0.0", "0.0"},
                Arrays.copyOfRange(last, 1, 7));
    }

    @Test
    public void refusedStoragePermissionClosesTheScreen() {
        CsvLoggerActivity activity = Robolectric.buildActivity(CsvLoggerActivity.class).setup().get();
        // Without the storage grant, setup asks for exactly that one permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Answering the request with a denial must make the activity finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
