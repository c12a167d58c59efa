/*
 * Tests each dashboard tab by preparing Robolectric's host services first, then showing the tab
 * and checking its text views. page() builds the dashboard on first use and keeps it for the rest
 * of the test. It also moves the pager and idles the looper before returning the fragment at that
 * index. The Microphone shadow reports a fixed amplitude while recording, so the noise reading has
 * a known level.
 */
package com.pridelin.sensornode.dashboard;

import static com.pridelin.sensornode.Host.addSensor;
import static com.pridelin.sensornode.Host.idle;
import static com.pridelin.sensornode.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pridelin.sensornode.Host;
import com.pridelin.sensornode.R;
import com.pridelin.sensornode.dashboard.fragments.MainSensorsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard's three tabs, each fed through the host's sensors, telephony and battery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Microphone.class)
public class PageViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle itself, as the pause in the sensor test does.
     */
    private ActivityController<PageViewActivity> controller;
    private PageViewActivity dashboard;

    /**
     * The activity is built on the first call, so host state must be set up before it. The
     * fragment is taken by index from the manager's list, which relies on the pages being held in
     * tab order.
     */
    private Fragment page(int index) {
        if (dashboard == null) {
            controller = Robolectric.buildActivity(PageViewActivity.class).setup();
            dashboard = controller.get();
        }
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(index);
        idle();
        return dashboard.getSupportFragmentManager().getFragments().get(index);
    }

    /**
     * Fails with a NullPointerException if the page has no view yet.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void sensorsShowWhileTheToggleIsOn() {
        // Sensors are added before page(0) builds the dashboard.
        ShadowSensorManager host = Host.sensors();
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        MainSensorsFragment page = (MainSensorsFragment) page(0);
        ToggleButton toggle = page.getView().findViewById(R.id.tbToggleButton);

        // Turning the toggle on registers the page for both sensors and starts the microphone.
        toggle.performClick();
        assertTrue(host.hasListener(page, accelerometer) && host.hasListener(page, light));
        // Accelerometer values show three decimals (1.23456 gives 1.235, -2 gives -2.000, 9.80665
        // gives 9.807); light shows five (321.50000).
        send(accelerometer, 1.23456f, -2f, 9.80665f);
        send(light, 321.5f);
        assertEquals("1.235", text(page, R.id.tvAccelerometer1));
        assertEquals("-2.000", text(page, R.id.tvAccelerometer2));
        assertEquals("9.807", text(page, R.id.tvAccelerometer3));
        assertEquals("321.50000", text(page, R.id.tvLightIntensity1));
        // The noise text is the Microphone level, 20 log10(1400 / 700), about 6.02 dB, formatted
        // with the same %.5f pattern.
        assertEquals(String.format("%.5f", Host.Microphone.LEVEL), text(page, R.id.tvNoiseLevel1));

        // Turning off removes every listener of the page and releases the recorder.
        toggle.performClick();
        assertFalse(host.hasListener(page));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Host.Microphone.last.getState());

        // Once the toggle is on again, a pause alone must undo it: the listeners go, the toggle
        // unchecks and the new recorder is released.
        toggle.performClick();
        controller.pause();
        assertFalse(host.hasListener(page) || toggle.isChecked());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Host.Microphone.last.getState());
    }

    @Test
    public void phoneStatusShowsTelephonyAndCopiesIt() {
        // Telephony values are set before page(1) creates the fragment that reads them.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Example Mobile");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        Fragment page = page(1);
        assertEquals("Example Mobile", text(page, R.id.tvNetworkOperatorName1));
        // State and type values appear as the names of the TelephonyManager constants.
        assertEquals("SIM_STATE_NOT_READY", text(page, R.id.tvSimState1));
        assertEquals("PHONE_TYPE_CDMA", text(page, R.id.tvPhoneType1));
        assertEquals("NETWORK_TYPE_NR", text(page, R.id.tvNetworkType1));

        // The test calls the registered listener's data-connection callback itself; after that the
        // new network type shows.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        shadowOf(telephony).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_HSDPA);
        assertEquals("NETWORK_TYPE_HSDPA", text(page, R.id.tvNetworkType1));

        // The call-state change reaches the listener through the main looper, hence idle().
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals("CALL_STATE_RINGING", text(page, R.id.tvCallstate1));

        // The copy menu item puts the status text on the clipboard as "Name: value" lines.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.copy_to_clipboard));
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Phone status", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("NetworkOperatorName: Example Mobile\n") && copied.contains("CallState: CALL_STATE_RINGING\n"));
        // A snackbar confirms the copy.
        assertEquals("Copied to Clipboard!",
                ((TextView) dashboard.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void phoneStatusStopsListeningAfterAnUnknownDataState() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Fragment page = page(1);
        shadowOf(telephony).getListener().onDataConnectionStateChanged(7, 0);
        assertEquals("OnDataConnectionStateChanged Crashed", ShadowToast.getTextOfLatestToast());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals("CALL_STATE_IDLE", text(page, R.id.tvCallstate1));
    }

    @Test
    public void batteryStatusShowsTheStickyBatteryState() {
        // Level 45 of scale 50 shows as 90%. Temperature 315 shows as 31 degrees, so tenths are
        // divided away and the fraction is truncated.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        // Sent sticky before the page exists, so the receiver registered by the page gets it as
        // soon as it registers.
        app.sendStickyBroadcast(battery);
        Fragment page = page(2);
        idle();
        assertEquals("Battery Level: 90%\nTechnology: Li-ion\nPlugged: Plugged to AC\n"
                        + "Health: BATTERY_HEALTH_GOOD\nStatus: BATTERY_STATUS_CHARGING\n"
                        + "Battery Temperature: 31 Degree Centigrade\nBattery Voltage: 4100mV\n",
                text(page, R.id.tvBatteryStatus));

        // The same intent is reused, and putExtra replaces only the plugged value. Wireless and
        // dock have no friendly label and show as constant names.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS));
        idle();
        assertTrue(text(page, R.id.tvBatteryStatus).contains("Plugged: BATTERY_PLUGGED_WIRELESS\n"));
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_DOCK));
        idle();
        assertTrue(text(page, R.id.tvBatteryStatus).contains("Plugged: BATTERY_PLUGGED_DOCK\n"));

        // With EXTRA_PRESENT false, the whole text becomes a single message.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PRESENT, false));
        idle();
        assertEquals("Battery not present!!!", text(page, R.id.tvBatteryStatus));
    }
}
