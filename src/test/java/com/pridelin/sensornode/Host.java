package com.pridelin.sensornode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Looper;

import com.pridelin.sensornode.livestream.mqtt.MqttSensorService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * What the Android host does for the tests: sensors, clicks, activity starts, service binding and
 * the microphone.
 */
public class Host {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Gives the phone a sensor of the type. */
    public static Sensor addSensor(int type) {
        Sensor sensor = SensorBuilder.newBuilder().setType(type).build();
        sensors().addSensor(sensor);
        return sensor;
    }

    /** Delivers one event with the values to the sensor's listeners. */
    public static void send(Sensor sensor, float... values) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    /** Clicks a view and returns the activity it started, null when none. */
    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the activity that an intent names, checking that it names the expected one. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Creates a real MqttSensorService and Paho's MqttService and hands their binders to whoever
     * binds them.
     */
    public static MqttSensorService bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttService.class);
        MqttService paho = Robolectric.buildService(MqttService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), paho.onBind(intent));
        intent = new Intent(app, MqttSensorService.class);
        MqttSensorService service = Robolectric.buildService(MqttSensorService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** The microphone: while recording, the recorder's largest amplitude is AMPLITUDE. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        public static final int AMPLITUDE = 1400;
        /** 20 log10(1400 / 700) dB, the noise level of that amplitude. */
        public static final double LEVEL = 20 * Math.log10(2);
        public static Microphone last;

        @Override
        @Implementation
        protected void start() {
            super.start();
            last = this;
        }

        @Implementation
        protected int getMaxAmplitude() {
            return getState() == STATE_RECORDING ? AMPLITUDE : 0;
        }
    }
}
