package com.pridelin.sensornode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pridelin.sensornode.livestream.mqtt.MqttSensorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android host does for the tests: clicks, activity starts and service binding.
 */
public class Host {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Creates a real MqttSensorService and hands its binder to whoever binds it. */
    public static MqttSensorService bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttSensorService.class);
        MqttSensorService service = Robolectric.buildService(MqttSensorService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttSensorService.class), service.onBind(intent));
        return service;
    }
}
