/*
 * Tests the MQTT streaming screen and its bound service against a real broker process started for
 * each test on a free local port. A Paho subscriber on the base-topic wildcard records payloads
 * into a shared map, and the tests poll that map while idling the main looper. Setup runs in a
 * fixed order: start the broker, connect the subscriber once the broker accepts, subscribe, store
 * a 100 ms sensor rate, then bind the service. Teardown stops streaming before it shuts the
 * subscriber and broker down. Some tests drive the service through the screen's rows and toggle,
 * and others call its register and start methods directly.
 */
package com.pridelin.sensornode.livestream.mqtt;

import static com.pridelin.sensornode.Host.addSensor;
import static com.pridelin.sensornode.Host.idle;
import static com.pridelin.sensornode.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelin.sensornode.Host;
import com.pridelin.sensornode.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MQTT streaming to a real broker, Debian's mosquitto, started on a free port of this machine; a
 * plain Paho client subscribes to the base topic and keeps the last message of each topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Microphone.class)
public class StreamMqttActivityTest {

    /**
     * Base topic typed into the form and used for the subscription, so every topic published
     * beneath it reaches the callback.
     */
    private static final String BASE = "test/node";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by Paho's callback thread and read by the test thread, hence a concurrent map. A put
     * overwrites, so only the newest payload per topic is kept.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private Process broker;
    private String brokerUrl;
    private MqttClient subscriber;
    private MqttSensorService service;

    /**
     * Binding port 0 makes the OS choose an unused port; the socket is closed before returning, so
     * nothing is listening on the number returned.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void startBroker() throws Exception {
        int port = freePort();
        brokerUrl = "tcp://127.0.0.1:" + port;
        // The broker's output is merged and discarded, so nothing has to read the process streams.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", Integer.toString(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        subscriber = new MqttClient(brokerUrl, "test-subscriber", new MemoryPersistence());
        // The broker starts asynchronously, so connect can fail until it listens. Failures at
        // tries 0 to 49 sleep 100 ms and retry, and the 51st failure is rethrown, giving the
        // broker about five seconds.
        for (int tries = 0; !subscriber.isConnected(); tries++) {
            try {
                subscriber.connect();
            } catch (MqttException e) {
                if (tries == 50) throw e;
                Thread.sleep(100);
            }
        }
        // The payload is turned into a String with the default charset, which is the form every
        // assertion compares against.
        subscriber.subscribe(BASE + "/#", (topic, message) -> received.put(topic, new String(message.getPayload())));
        // Committed synchronously so the rate is stored before the service is bound and any screen
        // opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_sensor_rate_ms), "100").commit();
        service = Host.bindMqttService();
    }

    @After
    public void stopBroker() throws Exception {
        // Streaming stops first so no publish runs while the subscriber and broker are going away.
        // The join is capped at two seconds so a stuck thread cannot hang teardown, and the null
        // check covers tests that never started a thread.
        service.stopStreaming();
        if (service.mThread != null) service.mThread.join(2000);
        subscriber.disconnect();
        subscriber.close();
        // waitFor makes sure this broker has exited before the next test starts another one.
        broker.destroy();
        broker.waitFor();
    }

    /**
     * setup runs the activity through create, start and resume, and the idle lets work posted to
     * the main looper, such as the service binding, complete.
     */
    private StreamMqttActivity openScreen() {
        StreamMqttActivity activity = Robolectric.buildActivity(StreamMqttActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Forces a measure and layout pass at a fixed 480 px width and the given height, so the
     * RecyclerView creates holders only for rows inside that viewport.
     */
    private static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** The list row of a sensor, with every row laid out. */
    private static MqttAdapter.ViewHolder row(StreamMqttActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // 5000 px is tall enough for every row to have a bound holder, so any position can be
        // looked up.
        layOut(list, 5000);
        // Searches the activity's sensor list by name and uses its index as the adapter position,
        // which relies on the adapter showing the list in the same order.
        for (int i = 0; i < activity.mListOfSensors.size(); i++) {
            if (activity.mListOfSensors.get(i).sensorName.equals(name)) {
                return (MqttAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void type(StreamMqttActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * A sticky broadcast is still delivered to receivers registered after it is sent. Level 45 of
     * scale 50 is published as percentage 0.9, and in the paid-rows test temperature 315 reaches
     * the broker as 31.5 and voltage 4100 as 4.1.
     */
    private void sendBattery(int temperature, int voltage) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage));
    }

    /** Idles the main looper while Paho's threads work, until every topic under BASE has arrived. */
    private void await(String... topics) throws InterruptedException {
        // Polls at most 400 times at 25 ms, about ten seconds, and stops early once every topic is
        // present. A missing topic then fails with the list of topics that did arrive instead of
        // hanging.
        for (int i = 0; i < 400 && !received.keySet().containsAll(Arrays.asList(topics)); i++) {
            Thread.sleep(25);
            idle();
        }
        for (String topic : topics) {
            assertTrue(topic + " not in " + received.keySet(), received.containsKey(topic));
        }
    }

    @Test
    public void streamPublishesTheTickedReadings() throws Exception {
        // No gyroscope is added, so that sensor is absent from the simulated device.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // Gyroscope is stored as enabled beforehand, yet its row still reads Not available with a
        // disabled checkbox, so a stored choice does not override a missing sensor.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mqtt_" + Sensor.STRING_TYPE_GYROSCOPE, true).commit();
        StreamMqttActivity activity = openScreen();
        assertEquals("Not available", row(activity, "Gyroscope").mDescription.getText().toString());
        assertFalse(row(activity, "Gyroscope").mCheckbox.isEnabled());
        row(activity, "Accelerometer").mCheckbox.performClick();
        row(activity, "Battery Percent").mCheckbox.performClick();
        row(activity, "Noise Sensor").mCheckbox.performClick();
        type(activity, R.id.etTargetIPAddress, brokerUrl);
        type(activity, R.id.etBaseTopicName, BASE);
        // Sent before streaming starts; because it is sticky, the percentage is still available
        // once the service registers.
        sendBattery(300, 4000);

        activity.findViewById(R.id.tbStartStream).performClick();
        assertFalse(activity.findViewById(R.id.etTargetIPAddress).isEnabled());
        assertFalse(row(activity, "Accelerometer").mCheckbox.isEnabled());
        // Only the accelerometer needs an explicit event; battery comes from the sticky broadcast
        // and noise from the shadowed microphone.
        send(accelerometer, 1.5f, -2.25f, 9.75f);
        await(BASE + "/Accelerometer/x", BASE + "/battery/percentage", BASE + "/noise/decibels");
        assertEquals("1.5", received.get(BASE + "/Accelerometer/x"));
        assertEquals("-2.25", received.get(BASE + "/Accelerometer/y"));
        assertEquals("9.75", received.get(BASE + "/Accelerometer/z"));
        assertEquals("0.9", received.get(BASE + "/battery/percentage"));
        // The microphone shadow reports a fixed LEVEL, and the published value is that level
        // formatted by Double.toString.
        assertEquals(Double.toString(Host.Microphone.LEVEL), received.get(BASE + "/noise/decibels"));
        // While streaming, the service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // A second click on the toggle stops streaming: the form unlocks, the sensor listener is
        // removed and the streaming flag clears.
        activity.findViewById(R.id.tbStartStream).performClick();
        assertTrue(activity.findViewById(R.id.etTargetIPAddress).isEnabled());
        assertFalse(Host.sensors().hasListener(service) || service.isServiceStreaming());
        // After the thread ends and the map is cleared, 300 ms (three 100 ms ticks) with no new
        // message shows that nothing publishes after stop.
        service.mThread.join(2000);
        received.clear();
        Thread.sleep(300);
        assertTrue(received.isEmpty());

        // A fresh screen restores the checked rows and the base topic from preferences.
        StreamMqttActivity again = openScreen();
        assertTrue(row(again, "Accelerometer").mCheckbox.isChecked());
        assertTrue(row(again, "Noise Sensor").mCheckbox.isChecked());
        assertEquals(BASE, ((EditText) again.findViewById(R.id.etBaseTopicName)).getText().toString());
    }

    @Test
    public void rowScrolledBackFromTheCacheStillTicks() {
        StreamMqttActivity activity = openScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Scrolls to the end and lays out a 300 px viewport, so only the last few rows are
        // attached.
        list.scrollToPosition(activity.mListOfSensors.size() - 1);
        layOut(list, 300);
        // The noise row is taken as the fourth from the end of the sensor list.
        int noise = activity.mListOfSensors.size() - 4;
        MqttAdapter.ViewHolder row = (MqttAdapter.ViewHolder) list.findViewHolderForAdapterPosition(noise);
        // Scrolling 340 px up detaches the row (its parent becomes null), and scrolling back
        // reattaches the same holder from the cache instead of binding a new one.
        list.scrollBy(0, -340);
        assertNull(row.itemView.getParent());
        list.scrollBy(0, 340);
        assertSame(row, list.findViewHolderForAdapterPosition(noise));

        // The click on the reused holder must still update the matching list entry and its mqtt_
        // preference, not a stale position.
        row.mCheckbox.performClick();
        assertTrue(activity.mListOfSensors.get(noise).isActivated);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mqtt_Noise Sensor", false));
    }

    /**
     * Passes as long as stopping and destroying a screen whose bind is still pending throws
     * nothing.
     */
    @Test
    public void closingBeforeTheServiceConnectsIsSafe() {
        // The main looper does not run here, so the binding never completes.
        Robolectric.buildActivity(StreamMqttActivity.class).create().start().stop().destroy();
    }

    @Test
    public void lastUnbindWhileNotStreamingReleasesTheMicrophone() {
        // Registering the sound sensor creates a MediaRecorder, which the microphone shadow
        // exposes as last.
        service.registerSoundSensor();
        // Unbinding while not streaming must release that recorder.
        service.onUnbind(new Intent(app, MqttSensorService.class));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Host.Microphone.last.getState());
    }

    @Test
    public void unreachableBrokerShowsTheErrorAndUnlocksTheForm() throws Exception {
        StreamMqttActivity activity = openScreen();
        // A fresh free port has no listener, so the connection attempt fails.
        type(activity, R.id.etTargetIPAddress, "tcp://127.0.0.1:" + freePort());
        View toggle = activity.findViewById(R.id.tbStartStream);
        toggle.performClick();
        // Waits up to 200 polls of 25 ms, about five seconds, for the failure to uncheck the
        // toggle.
        for (int i = 0; i < 200 && activity.mTbStartStream.isChecked(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertFalse(activity.mTbStartStream.isChecked());
        assertTrue(activity.findViewById(R.id.etTargetIPAddress).isEnabled());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(service.isServiceStreaming());
    }

    @Test
    public void paidRowsAreGatedAndPublishOnlyBehindTheGate() throws Exception {
        StreamMqttActivity activity = openScreen();
        // Each paid row answers a click with the FREE version dialog and stays unchecked after the
        // dialog is dismissed.
        for (String paid : new String[]{"Gps", "Battery Temperature", "Battery Voltage"}) {
            row(activity, paid).mCheckbox.performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Feature not available in FREE version", ((TextView) dialog.findViewById(
                    android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            dialog.dismiss();
            assertFalse(row(activity, paid).mCheckbox.isChecked());
        }
        // A new screen also shows Gps unchecked, so the rejected click was not stored.
        assertFalse(row(openScreen(), "Gps").mCheckbox.isChecked());

        // The gate lives in the screen, so the service is used directly with the location
        // permission granted to register the paid sensors.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service.registerLocationSensor();
        service.registerBatteryTemperatureSensor();
        service.registerBatteryVoltageSensor();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the simulated
        // fix carries current timestamps.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        sendBattery(315, 4100);
        service.startStreaming(brokerUrl, "", "", BASE);
        await(BASE + "/gps/latitude", BASE + "/gps/longitude", BASE + "/battery/temperature", BASE + "/battery/voltage");
        assertEquals("52.5", received.get(BASE + "/gps/latitude"));
        assertEquals("13.25", received.get(BASE + "/gps/longitude"));
        // Temperature 315 is published as 31.5 and voltage 4100 as 4.1, matching the values sent
        // by sendBattery.
        assertEquals("31.5", received.get(BASE + "/battery/temperature"));
        assertEquals("4.1", received.get(BASE + "/battery/voltage"));
    }

    @Test
    public void rotationVectorPublishesItsFirstThreeValues() throws Exception {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        service.registerSensor(rotation, 100);
        service.startStreaming(brokerUrl, "", "", BASE);
        // Five values are sent, but only the first three are published, as x, y and z.
        send(rotation, 0.5f, 0.25f, 0.125f, 0.75f, 0f);
        await(BASE + "/RotationVector/x", BASE + "/RotationVector/y", BASE + "/RotationVector/z");
        assertEquals("0.5", received.get(BASE + "/RotationVector/x"));
        assertEquals("0.25", received.get(BASE + "/RotationVector/y"));
        assertEquals("0.125", received.get(BASE + "/RotationVector/z"));
    }
}
