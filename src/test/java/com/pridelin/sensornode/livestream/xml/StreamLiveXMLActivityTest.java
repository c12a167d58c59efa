/*
 * Tests the XML live-stream screen against a UDP socket bound to a loopback port, reading
 * datagrams while the main looper is idled. Starting the stream sends one XML document per
 * datagram with the node id and the values of the checked sensors that exist on the device.
 * Stopping unlocks the form and clears the status, and the target address and port survive into a
 * new screen. Checking GPS without the location permission requests it and leaves the stream off.
 * An unresolvable host or an empty port does not stop streaming.
 */
package com.pridelin.sensornode.livestream.xml;

import static com.pridelin.sensornode.Host.addSensor;
import static com.pridelin.sensornode.Host.idle;
import static com.pridelin.sensornode.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pridelin.sensornode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * XML streaming to a UDP socket that the test opens on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamLiveXMLActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper, which hands each document to SocketDriver, until one holding text arrives. */
    private static String receive(DatagramSocket socket, String text) throws Exception {
        // A 4096-byte buffer is reused on every pass; each datagram is decoded using only the
        // packet's own length.
        byte[] buffer = new byte[4096];
        // Up to 100 passes with the 50 ms socket timeout, about five seconds. A timeout only
        // starts the next pass, so the looper is idled again.
        for (int i = 0; i < 100; i++) {
            idle();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            }
            String document = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            // Documents without the text are skipped, such as ones sent before the light reading
            // arrived.
            if (document.contains(text)) return document;
        }
        throw new AssertionError("no document with " + text);
    }

    @Test
    public void streamSendsOneDocumentPerDatagramAndStopUnlocksTheForm() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        // Node id 7 shows up as NodeId in every document, and 50 ms is the sensor rate.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_node_id), "7")
                .putString(app.getString(R.string.key_pref_sensor_rate_ms), "50").commit();

        // Port 0 on loopback gets an ephemeral port, and try-with-resources closes the socket even
        // when an assertion fails.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(50);
            String port = Integer.toString(socket.getLocalPort());
            StreamLiveXMLActivity activity = Robolectric.buildActivity(StreamLiveXMLActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.etTargetIPAddress)).setText("127.0.0.1");
            ((EditText) activity.findViewById(R.id.etTargetIPPort)).setText(port);
            activity.findViewById(R.id.cbAccelerometer).performClick();
            activity.findViewById(R.id.cbLightIntensity).performClick();
            // Gyroscope is checked although no gyroscope was added, and the expected prefix goes
            // straight from Accelerometer to LightIntensity, so an absent sensor adds no element.
            activity.findViewById(R.id.cbGyroscope).performClick();

            activity.findViewById(R.id.tbStartStream).performClick();
            TextView status = activity.findViewById(R.id.tvStreamDetailsLiveXML);
            assertEquals("Streaming...\nTarget IP: 127.0.0.1\nTarget Port: " + port, status.getText().toString());
            assertFalse(activity.findViewById(R.id.etTargetIPPort).isEnabled() || activity.findViewById(R.id.cbAccelerometer).isEnabled());
            send(accelerometer, 1.5f, -2.25f, 9.75f);
            send(light, 321.5f);
            String document = receive(socket, "<LightIntensity>321.5</LightIntensity>");
            // Only the prefix is compared because the TimeStamp value changes on every run.
            assertTrue(document, document.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><NodeId>7</NodeId><Accelerometer>"
                    + "<Accelerometer1>1.5</Accelerometer1><Accelerometer2>-2.25</Accelerometer2><Accelerometer3>9.75</Accelerometer3>"
                    + "</Accelerometer><LightIntensity>321.5</LightIntensity><TimeStamp>"));

            // Stopping unlocks the form and empties the status text.
            activity.findViewById(R.id.tbStartStream).performClick();
            assertTrue(activity.findViewById(R.id.etTargetIPPort).isEnabled() && activity.findViewById(R.id.cbAccelerometer).isEnabled());
            assertEquals("", status.getText().toString());

            // A new screen restores the address and port from the previous session.
            StreamLiveXMLActivity again = Robolectric.buildActivity(StreamLiveXMLActivity.class).setup().get();
            assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.etTargetIPAddress)).getText().toString());
            assertEquals(port, ((EditText) again.findViewById(R.id.etTargetIPPort)).getText().toString());
        }
    }

    @Test
    public void gpsWithoutPermissionAsksForItAndLeavesTheStreamOff() {
        StreamLiveXMLActivity activity = Robolectric.buildActivity(StreamLiveXMLActivity.class).setup().get();
        // No location permission was granted, so starting with GPS checked must request it.
        activity.findViewById(R.id.cbGPS).performClick();
        activity.findViewById(R.id.tbStartStream).performClick();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The toggle is reset to off and the fields stay editable while the permission request is
        // pending.
        assertFalse(((ToggleButton) activity.findViewById(R.id.tbStartStream)).isChecked());
        assertTrue(activity.findViewById(R.id.etTargetIPPort).isEnabled() && activity.findViewById(R.id.cbGPS).isEnabled());
    }

    @Test
    public void unknownHostOrEmptyPortIsSkippedWhileStreamingGoesOn() throws Exception {
        // Each send runs while the main looper hands it over, so a failing one fails the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StreamLiveXMLActivity activity = Robolectric.buildActivity(StreamLiveXMLActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.tbStartStream);
        // Two targets: a host under the .invalid domain, which never resolves, and a valid address
        // with an empty port.
        for (String[] target : new String[][]{{"no.such.host.invalid", "9"}, {"127.0.0.1", ""}}) {
            ((EditText) activity.findViewById(R.id.etTargetIPAddress)).setText(target[0]);
            ((EditText) activity.findViewById(R.id.etTargetIPPort)).setText(target[1]);
            toggle.performClick();
            // Five 50 ms pauses, each followed by an idle, give the scheduled sends time to run
            // against the bad target.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(50);
                idle();
            }
            // The toggle is still on after those sends, and the next click stops the stream before
            // the next target is tried.
            assertTrue(toggle.isChecked());
            toggle.performClick();
        }
    }
}
